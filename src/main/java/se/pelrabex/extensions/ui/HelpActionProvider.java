package se.pelrabex.extensions.ui;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * A service that adds items to the Help menu.
 */
public interface HelpActionProvider
{
	List<JMenuItem> getHelpItems();
}
