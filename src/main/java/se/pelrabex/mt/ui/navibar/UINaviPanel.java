package se.pelrabex.mt.ui.navibar;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A panel (sidebar) of a {@link UINaviBar}. */
public interface UINaviPanel {

    String getTitle();

    /** The icon of the panel's big button. */
    Icon getMediumIcon();

    /** The icon of the panel's small button and menu item. */
    Icon getSmallIcon();

    /** The component shown while the panel is active. */
    JComponent getContent();
}
