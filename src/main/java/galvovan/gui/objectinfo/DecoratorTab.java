/*
 * Wraps another ObjectInfoTab in a panel with a header bar that shows the delegate's title and
 * icon and small action icons for edit, refresh and collapse. Most tab queries are forwarded to
 * the delegate. As a listener on the shared model, it refreshes preloaded delegates on state
 * changes. Other delegates are refreshed only when an infoLoaded event arrives for the current
 * object and this tab type. Each time, the delegate's updateInfo result decides whether the whole
 * tab is visible.
 */
package galvovan.gui.objectinfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.HorizontalLayout;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Decorates an {@link ObjectInfoTab}
 *
 */
public class DecoratorTab extends ObjectInfoTab implements ObjectInfoListener {

	/**
	 * Its height sets the gray band painted behind the header.
	 */
	private JComponent header;
	private ObjectInfoTab delegate;
	private JLabel headerTitle;
	private JLabel toggleLabel;
	private JLabel refreshLabel;
	private JLabel editLabel;
	/**
	 * Starts expanded; toggle flips this flag and adds or removes the delegate to match.
	 */
	private boolean expanded = true;
	
	/**
	 * Creates a new decorator for a delegate
	 */
	public DecoratorTab( ObjectInfoTab delegate) {
		// No tab type is passed up because getTabType forwards to the delegate.
		super(null, delegate.getModel());
		this.delegate = delegate;
		setLayout(new BorderLayout());
		// The delegate must already be assigned here, since isEditable and isPreLoaded forward to
		// it. The edit icon appears only for editable delegates and the refresh icon only for
		// those that are not preloaded.
		add(header = createHeader(isEditable(), !isPreLoaded()), BorderLayout.NORTH);
		add(delegate, BorderLayout.CENTER);
		// Padding of 5 pixels at the top and 10 pixels on the other sides around the delegate's
		// content.
		delegate.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		// Registered only after the header exists, because the handlers write to headerTitle.
		getModel().addObjectInfoListener(this);
	}
	
	public OrderedObjectTabType.TabType getTabType() {
		return delegate.getTabType();
	}
	
	public boolean isPreLoaded() {
		return delegate.isPreLoaded();
	}
	
	public void dispose() { 
		delegate.dispose();
	}
	
	public boolean isEditable() { 
		return delegate.isEditable();
	};
	
	public void edit() { 
		delegate.edit();
	};
	
	public void stateChanged(ObjectInfoEvent evt) {
		// A preloaded tab is re-rendered, with no data, whenever the model leaves State.NONE; in
		// every other case the tab is hidden. The null checks are needed because each action label
		// exists only if its flag was set when the header was built.
		if( getModel().getState() != ObjectInfoModel.State.NONE && isPreLoaded() ) {
			if( refreshLabel != null ) {
				refreshLabel.setEnabled(true);
			}
			if( editLabel != null ) {
				editLabel.setEnabled(true);
			}
			setVisible(updateInfo(null, 0));
		}
		else {
			setVisible(false);
		}
	}
	
	public void infoLoaded(ObjectInfoEvent evt) {
		// Ignores results for an object that is no longer current, and ignores all results for
		// preloaded tabs, which refresh in stateChanged instead.
		if( evt.getObject().equals(getModel().getCurrentObject()) && !isPreLoaded() ) {
			if( evt.getTabType()==getTabType() ) {
				if( refreshLabel != null ) {
					refreshLabel.setEnabled(true);
				}
				if( editLabel != null ) {
					editLabel.setEnabled(true);
				}
				setVisible(updateInfo(evt.getData(), evt.getResultSize()));
			}
		}
	}; 
	

	@Override
	public String getTitle() {
		return delegate.getTitle();
	}
	
	@Override
	public Icon getIcon() {
		return delegate.getIcon();
	}
	

	@Override
	public boolean updateInfo(Object data, int resultSize) {
		// The header is updated on every refresh because the delegate's title and icon may change
		// with its data.
		headerTitle.setText(getTitle());
		headerTitle.setIcon(getIcon());
		return delegate.updateInfo(data, resultSize);
	}
	
	@Override
	public void disableUserInteraction() {
		delegate.disableUserInteraction();
	}

	/**
	 * @return the delegate
	 */
	public ObjectInfoTab getDelegate() {
		return delegate;
	}
	
	@Override
	protected void paintComponent(Graphics graphics) {
		// Fills white, then draws a light gray border inset by one pixel so it fits inside the
		// bounds, then fills the header band in the same gray; the header panels are non-opaque,
		// so the band shows through.
		Graphics2D g2 = (Graphics2D) graphics.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(new Color(230, 230, 230));
		g2.drawRect(0, 0, getWidth()-1, getHeight()-1);
		g2.fillRect(0, 0, getWidth(), header.getHeight());
		g2.dispose();
	}

	private JComponent createHeader(boolean withEdit, boolean withRefresh) {
		JComponent container = new JPanel();
		container.setOpaque(false);
		container.setLayout(new BorderLayout());
		// Margins of 3 pixels above and below and 5 pixels at each side frame the title row.
		container.add(Box.createVerticalStrut(3), BorderLayout.NORTH);
		container.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		JComponent labelContainer = new JPanel();
		labelContainer.setOpaque(false);
		labelContainer.setLayout(new BorderLayout());
		headerTitle = new JLabel("");
		headerTitle.setFont(headerTitle.getFont().deriveFont(14f));
		headerTitle.setForeground(UIColorScheme.PELRABEX_GRAY_DARK);
		labelContainer.add(headerTitle, BorderLayout.CENTER);
		JPanel actionContainer = new JPanel(new HorizontalLayout());
		actionContainer.setOpaque(false);
		labelContainer.add(actionContainer, BorderLayout.EAST);
		if( withEdit ) {
			createEditLabel();
			actionContainer.add(editLabel);
			actionContainer.add(Box.createHorizontalStrut(5));
		}
		if( withRefresh ) {
			createRefreshLabel();
			actionContainer.add(refreshLabel);
			actionContainer.add(Box.createHorizontalStrut(5));
		}
		createToggleLabel();
		actionContainer.add(toggleLabel);
		container.add(labelContainer, BorderLayout.CENTER);
		container.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		container.add(Box.createVerticalStrut(3), BorderLayout.SOUTH);
		// A press anywhere on the header outside the action labels collapses or expands the tab.
		container.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				DecoratorTab.this.toggle();
			}
		});
		return container;
	}

	private void createRefreshLabel() {
		refreshLabel = createActionLabel("refresh.png", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if( !isPreLoaded() ) {
					// The refresh icon stays disabled until infoLoaded re-enables it for the
					// reloaded data.
					refreshLabel.setEnabled(false);
					getModel().reloadTab(getTabType(), true);
				}
				else {
					updateInfo(null, 0);
				}
			}
		});
	}

	private void createEditLabel() {
		editLabel = createActionLabel("pencil.png", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});
		
	}

	private void createToggleLabel() {
		toggleLabel = createActionLabel("navigate_open.png", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toggle();
			}

		});
	}

	private JLabel createActionLabel(String iconName, Action action) {
		JLabel label = new JLabel("");
		label.setIcon(createActionIcon(iconName));
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				// Actions fire on mouse press, not on a full click.
				action.actionPerformed(new ActionEvent(label, ActionEvent.ACTION_PERFORMED, null));
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				// Repainting on enter and exit lets the icon add or drop its hover circle, which
				// depends on the mouse position.
				label.repaint();
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				label.repaint();
			}
		});
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		return label;		
		
	}

	private Icon createActionIcon(String iconName) {
		Icon icon = new HiDpiIcon(URLS.createURL("icon:t16/"+iconName));
		return new Icon() {

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// A gray circle marks the hovered icon. The base icon is drawn 2 pixels in and 1
				// pixel down inside a box 4 pixels larger; for example, a 16-pixel icon gets a
				// 20-pixel box.
				if( UIUtil.getMousePosition(c) != null ) {
					g.setColor(UIColorScheme.PELRABEX_GRAY_MEDIUM);
					g.fillOval(x, y, getIconWidth(), getIconHeight());
				}
				icon.paintIcon(c, g, x+2, y+1);
			}

			@Override
			public int getIconWidth() {
				return icon.getIconWidth()+4;
			}

			@Override
			public int getIconHeight() {
				return icon.getIconHeight()+4;
			}
			
		};
	}

	public void toggle() {
		expanded = !expanded;
		if( expanded ) {
			// Re-adding the delegate at CENTER restores it after a collapse; revalidate then
			// relays out the panel.
			add(delegate, BorderLayout.CENTER);
		}
		else {
			remove(delegate);
		}
		toggleLabel.setIcon(createActionIcon(expanded ? "navigate_open.png" : "navigate_close.png"));
		revalidate();
	}
}
