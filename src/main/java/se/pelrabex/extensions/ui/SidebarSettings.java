package se.pelrabex.extensions.ui;

import javax.swing.JComponent;

/**
 * The settings of a sidebar: an editor shown in a popup, then saved or discarded.
 */
public interface SidebarSettings
{
	JComponent getEditorComponent();

	void saveSettings(JComponent editor);

	void discardSettings(JComponent editor);
}
