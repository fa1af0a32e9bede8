/*
 * Keeps the navigation bar, its stored order and visibility preferences, and the View menu in
 * step. On construction it registers itself as a listener on the bar and watches the bar being
 * shown or hidden to update the "showTree" property and the tree toggle action. When a panel is
 * added, panels are sorted by a stored or default position and moved into place. Each panel's
 * saved visibility is then applied, and a View menu item is rebuilt for each visible wrapper.
 * Visibility changes are persisted per sidebar ID before the menu is rebuilt, and removal only
 * drops the panel's menu items.
 */
package galvovan.sidebars;

import galvovan.Application;
import galvovan.ApplicationProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import se.pelrabex.extensions.ui.ShellAction;
import se.pelrabex.mt.shell.DefaultShellActions;
import se.pelrabex.mt.shell.ShellActions;
import se.pelrabex.mt.ui.navibar.UINaviBar;
import se.pelrabex.mt.ui.navibar.UINaviBarAdapter;
import se.pelrabex.mt.ui.navibar.UINaviPanel;

public class NavigationBarListener extends UINaviBarAdapter
{
    private final UINaviBar navigationBar;
    private final ShellActions shellActions;

    public NavigationBarListener(UINaviBar navi, ShellActions actions) {
        navigationBar = navi;
        navi.addNaviBarListener(this);
        shellActions = actions;
        // Hiding or showing the whole bar is copied into the persisted "showTree" flag and into
        // the selected state of the tree toggle menu action, so the menu check mark follows the
        // bar.
        navigationBar.addComponentListener(new ComponentAdapter() {
            
            @Override
            public void componentHidden(ComponentEvent e) {
                ApplicationProperties.setBoolean("showTree", false);
                ShellAction menuAction = shellActions.getAction(DefaultShellActions.ActionID.TOGGLE_TREE);
                menuAction.setSelected(false);
            }

            @Override
            public void componentShown(ComponentEvent e) {
                ApplicationProperties.setBoolean("showTree", true);
                ShellAction menuAction = shellActions.getAction(DefaultShellActions.ActionID.TOGGLE_TREE);
                menuAction.setSelected(true);
            }
            
        });
        
    }
    
    
    
    /**
     * Rebuilds the View menu entry of every panel after a drag, walking indices from last to
     * first; stored visibility and order are not reapplied here.
     */
    public void moved(UINaviPanel moved, int from, int to) {
        for (int i = navigationBar.getNaviPanelCount()-1; i >= 0; i--) {
            final UINaviPanel panel = navigationBar.getNaviPanel(i);
            shellActions.removeMenuItems(panel);
            if (panel instanceof NaviWrapper && 
                    navigationBar.isShowing(panel)) {
                // Choosing the item first makes the main frame show the bar if it is hidden, then
                // activates this panel.
                AbstractAction action = new AbstractAction(panel.getTitle()) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (!navigationBar.isVisible()) {
                            Application.getMainFrame().setNavigationBarVisible(true);
                        }
                        navigationBar.setActive(panel);                           
                    }
                };
                action.putValue(Action.SMALL_ICON, panel.getMediumIcon());
                shellActions.addMenuItem(panel, DefaultShellActions.MenuID.VIEW, new JMenuItem(action));
            }                
        }        
    }

    public void visibilityChanged(UINaviPanel panel, boolean isShown) {
        if (panel instanceof NaviWrapper) {
            // The key is the prefix plus the sidebar ID, the same key buildMenu reads back as each
            // panel's visibility.
            ApplicationProperties.setBoolean("navigation.bar.visible.prefix."+((NaviWrapper)panel).getID(), isShown);
            ApplicationProperties.storeProperties();            
        }
        buildMenu();
    }

    /**
     * Only the menu entries are dropped; the stored order and visibility keys for the panel stay
     * in the properties.
     */
    public void removed(UINaviPanel panel, int position) {
        shellActions.removeMenuItems(panel);
    }

    public void added(UINaviPanel panel, int position) {
        // Moves panels into their stored positions, then reapplies visibility and menu entries to
        // every panel, including the new one.
        reorderPanels();
        buildMenu();
    }
    
    private void buildMenu() {
        List<UINaviPanel> panelsInReverse = getPanelOrder();
        //Re-add the panels in reversed order so that the menu
        //order matches the navigation bar order.
        Collections.reverse(panelsInReverse);
        //Now add all the UINaviPanels to the shellactions
        for (final UINaviPanel panel : panelsInReverse) {
            // Panels that are not wrappers fall back to the "default" key, so they all share one
            // visibility setting.
            String id = "default";
            if (panel instanceof NaviWrapper) {
                id = ((NaviWrapper)panel).getID();
            }
            // With no stored value the panel keeps its current showing state, so a first run
            // changes nothing.
            boolean shouldShow = ApplicationProperties.getBoolean("navigation.bar.visible.prefix."+id, 
                    navigationBar.isShowing(panel));
            if (shouldShow) {
                navigationBar.show(panel);
            } else {
                navigationBar.hide(panel);
            }
            // Removal comes before adding so that a rebuild replaces this panel's entries; panels
            // hidden just above get none.
            shellActions.removeMenuItems(panel);
            if (panel instanceof NaviWrapper && 
                    navigationBar.isShowing(panel)) {
                AbstractAction action = new AbstractAction(panel.getTitle()) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (!navigationBar.isVisible()) {
                            Application.getMainFrame().setNavigationBarVisible(true);
                        }
                        navigationBar.setActive(panel);                           
                    }
                };
                action.putValue(Action.SMALL_ICON, panel.getMediumIcon());
                shellActions.addMenuItem(panel, DefaultShellActions.MenuID.VIEW, new JMenuItem(action));
            }                
        }    
    }
        
    private void reorderPanels() {
        List<UINaviPanel> panels = getPanelOrder();
        for (UINaviPanel p : panels) {
            // indexOf finds the target slot through equals, which compares IDs for wrappers;
            // moving in sorted order puts each panel at its index in the sorted list.
            navigationBar.moveNaviPanel(p, panels.indexOf(p));
        }
    }
    
    private List<UINaviPanel> getPanelOrder() {
        Map<UINaviPanel, Integer> panelPositionMap = new HashMap<>();
        List<UINaviPanel> panels = new ArrayList<>();
        for (int i = 0; i < navigationBar.getNaviPanelCount(); i++) {
            panels.add(navigationBar.getNaviPanel(i));
        }
        for (UINaviPanel p : panels) {
            if (p instanceof NaviWrapper) {
                NaviWrapper wrapper = (NaviWrapper)p;
                int pos;
                // A stored order wins. Without one, the four listed sidebars get defaults near
                // Integer.MAX_VALUE, so they sort after every sidebar that defaults to 0, in the
                // order layer, properties, tree, query (MAX-3 up to MAX).
                switch (wrapper.getID()) {
                    //TODO: Find a better or more generic way to enforce a default priority on the sidebars
                    case "se.pelrabex.query.sidebar":
                        pos = ApplicationProperties.getInt("navigation.bar.order.prefix."+wrapper.getID(),Integer.MAX_VALUE);
                        break;
                    case "se.pelrabex.tree.sidebar":
                        pos = ApplicationProperties.getInt("navigation.bar.order.prefix."+wrapper.getID(),Integer.MAX_VALUE-1);
                        break;
                    case "se.pelrabex.properties.sidebar":
                        pos = ApplicationProperties.getInt("navigation.bar.order.prefix."+wrapper.getID(),Integer.MAX_VALUE-2);
                        break;
                    case "se.pelrabex.layer.sidebar":
                        pos = ApplicationProperties.getInt("navigation.bar.order.prefix."+wrapper.getID(),Integer.MAX_VALUE-3);
                        break;
                    default:
                        pos = ApplicationProperties.getInt("navigation.bar.order.prefix."+wrapper.getID(),0);
                        break;
                }
                panelPositionMap.put(p, pos);
            }
        }
        // Lower positions come first. Panels with no entry, such as non-wrappers, compare equal to
        // everything, and because Collections.sort is stable, ties such as two sidebars both at 0
        // keep their current bar order.
        Collections.sort(panels, (UINaviPanel o1, UINaviPanel o2) -> {
            Integer a = panelPositionMap.get(o1);
            Integer b = panelPositionMap.get(o2);
            if (a != null && b != null) {
                return a.compareTo(b);                
            }
            return 0;
        });
        return panels;
    }

    

    
    
    
}
