package se.pelrabex.mt.ui.navibar;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/** Makes the parts of a {@link UINaviBar}, which the bar lays out and wires. */
public interface UINaviComponentFactory {

    /** Called once the bar's split pane exists, to set the bar's divider painter and size. */
    void initializeDividerPainter(UINaviBar bar);

    /** A big button, one per panel in the button stack. */
    AbstractButton createTopButton(UINaviBar bar, String title, Icon icon);

    /** A small button, for the panels that do not fit in the stack. */
    AbstractButton createBottomButton(UINaviBar bar, String title, Icon icon);

    /** An item of the menu that shows or hides a panel. */
    JMenuItem createMenuItem(UINaviBar bar, String title, Icon icon);

    /** The row of small buttons and the options button. */
    JPanel createBottomPanel(UINaviBar bar);

    /** The stack of big buttons. */
    JPanel createTopPanel(UINaviBar bar);

    AbstractButton createOptionsMenuButton(UINaviBar bar);

    /** The options popup; items given to {@link UINaviBar#addMenu} are added to it. */
    JPopupMenu createOptionMenu(UINaviBar bar);

    JSplitPane createSplitPane(UINaviBar bar);

    /** The menu of the options popup that shows or hides panels. */
    JMenu createHideMenu(UINaviBar bar);
}
