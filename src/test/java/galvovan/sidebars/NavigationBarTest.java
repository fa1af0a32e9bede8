/*
 * Checks that a hidden document sidebar stays hidden after application properties are reloaded and
 * drops out of the View menu, and that the settings table can show it again and move it, with the
 * new position surviving another reload. Each round calls build, which creates a fresh bar, wires
 * its listener to the View menu's shell actions and adds the layer sidebar and then the document
 * sidebar. Because every round uses a new bar and a new menu, only stored properties carry state
 * from one round to the next. indexOf, panel and items find panels by title and menu entries by
 * text.
 */
package galvovan.sidebars;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.ApplicationProperties;
import galvovan.TestApp;
import galvovan.language.Babel;
import galvovan.sidebars.layersidebar.LayerSidebar;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.documentservice.FolderDocumentService;
import se.pelrabex.mt.shell.DefaultShellActions;
import se.pelrabex.mt.ui.navibar.UINaviBar;
import se.pelrabex.mt.ui.navibar.UINaviPanel;

/** Sidebars shown, hidden and ordered, kept after a restart, with their View menu items. */
class NavigationBarTest {

    private final DocumentService service = new FolderDocumentService();
    /**
     * The service name is used both as the panel title and as the menu item text, so every lookup
     * relies on the document sidebar taking this name as its title.
     */
    private final String docs = service.getServiceName();

    @Test
    void hiddenSidebarStaysHiddenAndViewMenuFollows() throws Exception {
        TestApp.start();
        // Set before the first build, so the createHierarchy call inside build already sees the
        // temporary folder.
        System.setProperty(FolderDocumentService.FOLDER_PROPERTY, Files.createTempDirectory("docs").toString());
        JMenu view = new JMenu("View");
        // A one-element array lets the lambdas passed to invokeAndWait replace the bar, because a
        // captured local must be effectively final.
        UINaviBar[] bar = new UINaviBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = build(view));
        assertTrue(items(view).contains(docs));
        assertTrue(items(view).contains(new LayerSidebar().getTitle()));
        SwingUtilities.invokeAndWait(() -> bar[0].hide(panel(bar[0], docs)));
        assertFalse(items(view).contains(docs));

        // as after a restart
        ApplicationProperties.reload();
        JMenu view2 = new JMenu("View");
        SwingUtilities.invokeAndWait(() -> bar[0] = build(view2));
        // This bar was never hidden in this round, so a false result can only come from the state
        // saved before the reload.
        assertFalse(bar[0].isShowing(panel(bar[0], docs)));
        assertFalse(items(view2).contains(docs));

        // the bar's settings show it again and move it, and the order is kept
        PelrabexNaviBarSettings settings = new PelrabexNaviBarSettings(bar[0], () -> { });
        // The predicate accepts any table, so the first JTable found in the settings panel is
        // used.
        JTable table = TestApp.find(settings, JTable.class, t -> true);
        // The bar index is used as the table row, so the settings table must list the panels in
        // bar order.
        int row = indexOf(bar[0], docs);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(true, row, 0);
            table.getSelectionModel().setSelectionInterval(row, row);
            // Row 0 can only move down and any other row can move up, so either way the index
            // changes, which the assertNotEquals below relies on. The button text is looked up in
            // the language bundle so the search works in any language.
            String key = row == 0 ? "PelrabexNaviBarSettings.down" : "PelrabexNaviBarSettings.up";
            TestApp.find(settings, JButton.class, b -> b.getText().equals(Babel.getInstance().getLanguageBundle().getString(key))).doClick();
        });
        // The settings act on the bar built with view2, so that menu must gain the item again.
        assertTrue(items(view2).contains(docs));
        int moved = indexOf(bar[0], docs);
        assertNotEquals(row, moved);
        ApplicationProperties.reload();
        // The fresh menu is ignored; only the stored order and visibility are checked after this
        // rebuild.
        SwingUtilities.invokeAndWait(() -> bar[0] = build(new JMenu("View")));
        assertEquals(moved, indexOf(bar[0], docs));
        assertTrue(bar[0].isShowing(panel(bar[0], docs)));
    }

    private UINaviBar build(JMenu view) {
        UINaviBar bar = new UINaviBar(new PelrabexNaviComponentFactory());
        DefaultShellActions actions = new DefaultShellActions(view);
        assertNotNull(actions.getAction(DefaultShellActions.ActionID.TOGGLE_TREE));
        new NavigationBarListener(bar, actions);
        bar.addNaviPanel(new NaviWrapper(new LayerSidebar()));
        try {
            // createHierarchy can throw a checked exception, and build runs inside a Runnable that
            // cannot throw one, so it is wrapped in an unchecked exception.
            bar.addNaviPanel(new NaviWrapper(new DocumentExtensionSidebar(service, service.createHierarchy())));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return bar;
    }

    private static UINaviPanel panel(UINaviBar bar, String title) {
        // An unknown title gives -1 from indexOf, and that -1 is passed straight to getNaviPanel.
        return bar.getNaviPanel(indexOf(bar, title));
    }

    private static int indexOf(UINaviBar bar, String title) {
        for (int i = 0; i < bar.getNaviPanelCount(); i++) {
            if (bar.getNaviPanel(i).getTitle().equals(title)) {
                return i;
            }
        }
        // -1 when no panel has the title.
        return -1;
    }

    private static List<String> items(JMenu menu) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // JMenu.getItem returns null for entries that are not menu items, such as separators,
            // so those are skipped.
            if (item != null) {
                result.add(item.getText());
            }
        }
        return result;
    }
}
