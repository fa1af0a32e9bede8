package se.pelrabex.extensions.ui;

import javax.swing.Action;

/**
 * An action of the shell's menus; a toggle action keeps its state in Action.SELECTED_KEY.
 */
public interface ShellAction extends Action
{
	default void setSelected(boolean selected)
	{
		putValue(SELECTED_KEY, selected);
	}
}
