/*
 * Shows the store's current languages in a popup list and makes the selected one the store's
 * current language when the popup is confirmed or hidden. The list is filled once, in the
 * constructor. The store's current language is preselected on a later event-thread pass.
 * Confirming and hiding both end in switchLanguage, which reads only the list selection; onCancel
 * does nothing.
 */
package galvovan.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class SwitchLanguagePopup extends UIPopup {

	
	private final MTStore store;
	private final JList list;

	/**
	 * Creates a new popup
	 */
	public SwitchLanguagePopup(Window parent, MTStore store) {
		super(parent, false, true);
		this.store = store;
		setLayout(new BorderLayout());
		
		DefaultListModel model = new DefaultListModel<>();
		for(MTLanguage lang : store.getCurrentLanguages()) {
			model.addElement(lang);
		}
		
		list = new JList<>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new UIListCellRenderer() {
			
			@Override
			public void updateRendererComponent(JLabel label, Object value) {
				// deriveFont(14f) sets an absolute size, so repeating this on every render always
				// gives 14 pt and never grows the font.
				setFont(getFont().deriveFont(14f));
				MTLanguage lang = (MTLanguage) value;
				label.setText(lang.getTitle());
				// Each language is drawn with its locale's 24-pixel icon.
				label.setIcon(new HiDpiIcon(lang.getLocale().getIconURL(24)));
			}
		});
		list.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				if( e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2) {
					int index = list.locationToIndex(e.getPoint());
			        // locationToIndex returns the nearest row even for a point below the last
			        // entry, so this bounds test makes only a double-click on a row itself confirm
			        // the popup.
			        if(list.getCellBounds(index,index).contains(e.getPoint())) {
			            close(true);
			        }
				}
			}
		});
		add(list, BorderLayout.CENTER);
		Dimension dim = list.getPreferredSize();
		// The list keeps the height of its contents but is at least 200 pixels wide.
		dim.width = Math.max(dim.width, 200);
		list.setPreferredSize(dim);
		// Runs after the constructor has returned; passing true also scrolls the list so the
		// current language is visible.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				list.setSelectedValue(store.getCurrentLanguage(), true);
			}
		});
	}
	
	protected void onCancel() {
	}
	
	@Override
	protected void onConfirm() {
		switchLanguage();
	}
	
	protected void onHide() {
		switchLanguage();
	}

	/**
	 * With no selection the store is left unchanged.
	 */
	private void switchLanguage() {
		MTLanguage lang = (MTLanguage) list.getSelectedValue();
		if( lang!=null ) {
			store.setCurrentLanguage(lang);
		}
	}

}
