/*
 * Shows the models the displayed object is used in, as a vertical list of hyperlinks that open
 * each model through Application.open. updateInfo receives a map from model header to a flag; a
 * true flag gives the link a model icon with a home badge painted over it. The links check a
 * shared flag when clicked, so disableUserInteraction can stop them without rebuilding the list.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * This panel shows list of models the current symbol or model participates in.
 */
public class ParticipatesTab extends ObjectInfoTab {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Read inside each link's action at click time, not when the link is built, so turning it off
	 * also silences links already on screen.
	 */
	private boolean userInteractionEnabled = true;
	
	/**
	 * Creates new Participates tab for the given model.
	 * 
	 * @param model The data model for the tab panel.
	 */
	public ParticipatesTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Participates, model);
		setLayout(new VerticalLayout());
	}

	@Override
	public void disableUserInteraction() {
		userInteractionEnabled = false;
		// Resets the hand cursor on the labels now shown so they no longer look clickable.
		for(Component c : getComponents()) {
			if(c instanceof JLabel) {
				((JLabel)c).setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * @see ObjectInfoTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return langBundle.getString("Used_in");
	}

	/**
	 * @see ObjectInfoTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/element_selection.png"));
	}

	/**
	 * @see ObjectInfoTab#isPreLoaded()
	 */
	@Override
	public boolean isPreLoaded() {
		return false;
	}

	/**
	 * @see ObjectInfoTab#updateInfo(Object, int)
	 */
	@Override
	public boolean updateInfo(Object data, int resultSize) {
		removeAll();
		@SuppressWarnings("unchecked")
		Map<MTModelHeader, Boolean> modelMap = (Map<MTModelHeader, Boolean>)data;
		for(Map.Entry<MTModelHeader, Boolean> modelEntry : modelMap.entrySet()) {
			final MTModelHeader model = modelEntry.getKey();
			Boolean owner = modelEntry.getValue();
			UIHyperlinkLabel label = new UIHyperlinkLabel(model.getTitle());
			label.setAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(userInteractionEnabled) {
						Application.open(model);
					}
				}
			});
		// A true value in the map selects the composite badge icon; false uses the plain model
		// icon for the type ID.
		Icon icon = owner.booleanValue() ? createHomeModelIcon(model.getTypeID()) :
				new HiDpiIcon(URLS.createURL("icon:model/24/" + model.getTypeID()));
		label.setIcon(icon);
			add(label);
		}
		// resultSize is the total match count while the map holds only those returned; for example
		// 30 against 20 adds a 5-pixel gap and a more-items label built from both counts.
		if(resultSize > modelMap.size()) {
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(modelMap.size(), resultSize));
		}
		revalidate();
		return !modelMap.isEmpty();
	}
	
	private Icon createHomeModelIcon(String typeId) {
		// The model icon is drawn at the origin and the badge at offset 8,8, so the badge sits
		// lower right on the 24x24 ARGB canvas, whose transparent background keeps the icon's
		// shape.
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		new HiDpiIcon(URLS.createURL("icon:model/24/" + typeId)).paintIcon(null, g, 0, 0);
		new HiDpiIcon(URLS.createURL("icon:t16/home.png")).paintIcon(null, g, 8, 8);
		g.dispose();
		return new HiDpiIcon(new Image[]{img});
	}
}
