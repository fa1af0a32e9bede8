package se.pelrabex.extensions.ui;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A panel of the navigation bar on the left of the main window.
 */
public interface Sidebar
{
	String getID();

	String getTitle();

	Icon getSmallIcon();

	Icon getMediumIcon();

	Icon getIcon();

	JComponent getContent();

	void dispose();

	SidebarSettings getSettings();

	default void focusLost()
	{
	}
}
