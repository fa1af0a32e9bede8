/*
 * The main window's shell actions: in its View menu, one item per shown sidebar (added by the
 * navigation bar) and the "Navigation bar" toggle that shows or hides the navigation bar.
 */
package se.pelrabex.mt.shell;

import galvovan.Application;
import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import se.pelrabex.extensions.ui.ShellAction;

public class DefaultShellActions implements ShellActions {

    public enum ActionID {
        TOGGLE_TREE
    }

    public enum MenuID {
        VIEW
    }

    private final Map<ActionID, ShellAction> actions = new EnumMap<>(ActionID.class);
    private final Map<MenuID, JMenu> menus = new EnumMap<>(MenuID.class);
    private final Map<Object, List<JMenuItem>> items = new HashMap<>();

    /** Adds to the main window's View menu; the sidebars' items go above its own items. */
    public DefaultShellActions(JMenu viewMenu) {
        ShellAction toggleTree = new ToggleTreeAction();
        actions.put(ActionID.TOGGLE_TREE, toggleTree);
        viewMenu.insertSeparator(0);
        viewMenu.addSeparator();
        viewMenu.add(new JCheckBoxMenuItem(toggleTree));
        menus.put(MenuID.VIEW, viewMenu);
    }

    @Override
    public ShellAction getAction(ActionID id) {
        return actions.get(id);
    }

    @Override
    public void addMenuItem(Object owner, MenuID menu, JMenuItem item) {
        items.computeIfAbsent(owner, k -> new ArrayList<>()).add(item);
        menus.get(menu).insert(item, 0);
    }

    @Override
    public void removeMenuItems(Object owner) {
        List<JMenuItem> removed = items.remove(owner);
        if (removed != null) {
            for (JMenuItem item : removed) {
                menus.values().forEach(m -> m.remove(item));
            }
        }
    }

    // shows or hides the navigation bar of the main window
    private static class ToggleTreeAction extends AbstractAction implements ShellAction {

        ToggleTreeAction() {
            super(Babel.getInstance().getLanguageBundle().getString("ShellActions.navigationBar"));
            putValue(SELECTED_KEY, ApplicationProperties.getBoolean("showTree", true));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean visible = Boolean.TRUE.equals(getValue(SELECTED_KEY));
            Application.getMainFrame().setNavigationBarVisible(visible);
            ApplicationProperties.setBoolean("showTree", visible);
            ApplicationProperties.storeProperties();
        }
    }
}
