/*
 * The actions and menus of the main window that other parts add to: menu items are kept per owner,
 * so that an owner can take its items away again.
 */
package se.pelrabex.mt.shell;

import javax.swing.JMenuItem;

import se.pelrabex.extensions.ui.ShellAction;

public interface ShellActions {

    ShellAction getAction(DefaultShellActions.ActionID id);

    /** Adds the item at the top of the menu, on behalf of the owner. */
    void addMenuItem(Object owner, DefaultShellActions.MenuID menu, JMenuItem item);

    void removeMenuItems(Object owner);
}
