/*
 * Checks the repository manager's menu bar: how many menus it has, the Tools items and their
 * order, whether the administration item is enabled on this platform, and that the Help items open
 * their dialogs and include an item added by an extension. Item lists are read as strings, with
 * "-" standing for each separator.
 */
package galvovan.repository.manager;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import galvovan.Application;

class RepositoryMenuTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static List<String> texts(JMenu menu) {
        List<String> result = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) {
            // Every component that is not a separator is cast to JMenuItem, so any other kind of
            // component would throw ClassCastException.
            result.add(c instanceof JPopupMenu.Separator ? "-" : ((JMenuItem) c).getText());
        }
        return result;
    }

    @Test
    void menusHoldTheirItemsAndToolsDoesNotStartWithASeparator() throws Exception {
        JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = RepositoryManager.instance().getJMenuBar());
        assertEquals(4, bar[0].getMenuCount());
        List<String> tools = texts(bar[0].getMenu(2));
        assertEquals(List.of("Back up repositories...", "Restore backup...", "Restore demo repository", "-", "Administration tool...", "-", "Settings..."), tools);
        // Item 4 of menu 2, counting separators, is the Administration tool entry; it is enabled
        // only on Windows or macOS.
        JMenuItem admin = bar[0].getMenu(2).getItem(4);
        assertEquals(Application.WINDOWS || Application.MAC_OS_X, admin.isEnabled());
        List<String> help = texts(bar[0].getMenu(3));
        assertEquals("About", help.get(help.size() - 1));
    }

    @Test
    void helpItemsOpenTheShortcutsSupportAndAboutDialogs() throws Exception {
        JMenu help = RepositoryManager.instance().getJMenuBar().getMenu(3);
        // Each pair is an item text and the title of the dialog it must open; here the two are
        // equal.
        for (String[] item : new String[][]{{"Keyboard shortcuts", "Keyboard shortcuts"}, {"Support", "Support"}, {"About", "About"}}) {
            JMenuItem mi = null;
            for (Component c : help.getMenuComponents()) {
                if (c instanceof JMenuItem && item[0].equals(((JMenuItem) c).getText())) {
                    mi = (JMenuItem) c;
                }
            }
            // A missing item leaves mi null, so the method reference throws a
            // NullPointerException; the click is posted because the dialog may be modal.
            SwingUtilities.invokeLater(mi::doClick);
            java.awt.Window w = TestApp.waitForWindow(x -> x instanceof java.awt.Dialog && item[1].equals(((java.awt.Dialog) x).getTitle()));
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    @Test
    void helpItemsOfAnExtensionBundleInTheExtFolderAreAdded() throws Exception {
        JMenuBar[] bar = new JMenuBar[1];
        SwingUtilities.invokeAndWait(() -> bar[0] = RepositoryManager.instance().getJMenuBar());
        // The empty task waits for events queued before it, so menu changes posted to the event
        // thread are in place before the Help items are read.
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(texts(bar[0].getMenu(3)).contains("Extension help"));
    }
}
