/*
 * Checks which repositories ServerUsersModel offers to the logged-in user, and how selected server
 * users are added to a repository through the ServerUsersAddToRepo popup. The test logs in as bob,
 * a non-admin with MANAGE_USERS on one repository, and then again as the admin anna. It then
 * drives the editor tree, the popup's table and its OK button.
 */
package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.awt.Window;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.connection.MTServerConnection;

/** The users of a server, added to a repository from the users editor. */
class ServerUsersTest {

    @Test
    void twoOfThreeUsersAreAddedToARepositoryAndListedInIt() throws Exception {
        TestApp.start();
        MTServerConnection conn = TestServer.create(8101, new String[]{"anna", "bob", "carl"}, "Shared", "Private");
        TestServer.open(conn, "Shared");
        MTStore store = ExtensionFramework.getStore();

        // the managed-repositories filter: bob manages the users of "Private" only, anna (an admin) of all
        MTRepository priv = store.getServer().findRepositories().stream().filter(r -> r.getTitle().equals("Private")).findFirst().get();
        // The privilege is added and saved through the store before bob logs in, so his session
        // reads it.
        store.getServer().findUser("bob").addPrivilege(priv, RepositoryPrivilege.MANAGE_USERS);
        store.getServer().findUser("bob").save();
        // Logs in as bob, with the credentials TestServer.create wrote for him.
        TestServer.open(new MTServerConnection("localhost", 8101, false, "bob", "bob-pw"), "Shared");
        assertEquals(List.of("Private"), new ServerUsersModel(store).getRepositories().stream().map(MTRepository::getTitle).toList());
        TestServer.open(conn, "Shared");
        // Logged in again as anna, the admin, who gets both repositories in this order.
        assertEquals(List.of("Private", "Shared"), new ServerUsersModel(store).getRepositories().stream().map(MTRepository::getTitle).toList());

        // One-element array so the lambda run on the event thread can hand the new editor back to
        // the test thread.
        ServerUsersEditor[] editor = new ServerUsersEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new ServerUsersEditor(null, new ServerUsersModel(store));
            editor[0].setVisible(true);
        });
        JTree tree = TestApp.find(editor[0].getContentPane(), JTree.class, t -> true);
        assertNotNull(TestServer.path(tree, "Users of the server", "Carl (carl)"));
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPaths(new javax.swing.tree.TreePath[]{
            TestServer.path(tree, "Users of the server", "Bob (bob)"), TestServer.path(tree, "Users of the server", "Carl (carl)")}));
        TestApp.click(editor[0], "Add users to repository");
        Window popup = TestApp.waitForWindow(w -> w instanceof ServerUsersAddToRepo);
        JTable table = TestApp.find(popup, JTable.class, t -> true);
        // Polls for about five seconds (100 × 50 ms) until the table has its checkbox and title
        // columns, since the popup may fill it after showing.
        for (int i = 0; i < 100 && table.getColumnCount() < 2; i++) {
            Thread.sleep(50);
        }
        // OK with no repository checked must leave the popup open.
        TestApp.click(popup, "OK");
        assertTrue(popup.isShowing(), "confirmed with no repository checked");
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 1 holds the repository title and column 0 the checkbox; only the row
                // titled Shared is ticked.
                if ("Shared".equals(table.getValueAt(row, 1))) {
                    table.setValueAt(true, row, 0);
                }
            }
        });
        TestApp.click(popup, "OK");
        assertFalse(popup.isShowing());

        SwingUtilities.invokeAndWait(() -> {
            assertNotNull(TestServer.path(tree, "Repositories", "Shared", "Users", "Bob (bob)"));
            assertNotNull(TestServer.path(tree, "Repositories", "Shared", "Users", "Carl (carl)"));
            // anna was not selected and Private was not ticked, so neither node may exist.
            assertNull(TestServer.path(tree, "Repositories", "Shared", "Users", "Anna (anna)"));
            assertNull(TestServer.path(tree, "Repositories", "Private", "Users", "Carl (carl)"));
            editor[0].dispose();
        });
    }
}
