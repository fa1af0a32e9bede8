/*
 * Checks logging in to a server repository and recovering when the server's storage disappears. A
 * test server is created, then login() runs on the event thread and shows a login dialog that the
 * test fills in. The returned connection opens the first remote repository. lose() then moves the
 * server's folder away and triggers a save, which brings up the connection-lost dialog. Retry and
 * Exit are tested from that dialog, and the folder is moved back at the end.
 */
package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.ApplicationProfileManager;
import galvovan.TestApp;
import galvovan.repository.manager.RepositoryManager;
import galvovan.repository.manager.ServerConnectionDialog;
import galvovan.repository.manager.ServerRepositorySourceModel;
import galvovan.util.ConnectionLostDialog;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.mt.server.FolderServer;

/** A server repository opens with the right password only; a lost server is retried or left. */
class ServerConnectionTest {

    private static void await(BooleanSupplier condition) throws Exception {
        // Up to 100 polls of 50 ms, about 5 seconds, then one final asserted check.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Window lose(MTStore store, Path folder, Path away) throws Exception {
        Files.move(folder, away);
        // Posted because the save should bring up a modal dialog, which the test thread must then
        // find.
        SwingUtilities.invokeLater(() -> store.getCurrentRepository().save());
        return TestApp.waitForWindow(w -> w instanceof ConnectionLostDialog);
    }

    @Test
    void aServerRepositoryOpensWithTheRightPasswordAndALostServerIsRetriedOrLeft() throws Exception {
        TestApp.start();
        MTStore store = ExtensionFramework.getStore();
        TestServer.create(8103, new String[]{"anna"}, "Remote");
        ServerRepositorySourceModel servers = new ServerRepositorySourceModel(store);
        MTServerConnection[] conn = new MTServerConnection[1];
        // login() is posted because it opens the modal login dialog; its result lands in conn[0]
        // once it returns.
        SwingUtilities.invokeLater(() -> conn[0] = servers.login(null, new MTServerConnection("localhost", 8103, false, "anna", null)));
        Window login = TestApp.waitForWindow(w -> w instanceof ServerConnectionDialog);
        JPasswordField password = TestApp.find(login, JPasswordField.class, p -> true);
        SwingUtilities.invokeAndWait(() -> password.setText("wrong"));
        TestApp.click(login, "Log in");
        // A wrong password keeps the dialog open and shows an error label.
        assertTrue(login.isShowing());
        assertNotNull(TestApp.find(login, JLabel.class, l -> "Wrong user name or password.".equals(l.getText())));
        SwingUtilities.invokeAndWait(() -> password.setText("anna-pw"));
        TestApp.click(login, "Log in");
        await(() -> conn[0] != null);
        // The saved server entry keeps the port and user name, with a null password.
        assertTrue(ApplicationProfileManager.instance().getServerRepositories().stream()
                .anyMatch(c -> c.getPort() == 8103 && c.getUserName().equals("anna") && c.getPassword() == null));

        MTRepositoryConnection remote = servers.getRepositories(conn[0]).get(0);
        SwingUtilities.invokeAndWait(() -> Application.openRepository(remote));
        // The store uses the very connection object that login() returned.
        assertSame(conn[0], store.getServerConnection());
        assertEquals("anna", store.getCurrentUser().getUserName());

        // the server's folder goes: Retry fails until it is back
        Path folder = FolderServer.getFolder(conn[0]).toPath();
        Path away = folder.resolveSibling("away");
        Window lost = lose(store, folder, away);
        // While the folder is away, Retry fails; the button is enabled again once the attempt
        // ends, and the dialog stays open.
        TestApp.click(lost, "Retry");
        JButton retry = TestApp.find(lost, JButton.class, b -> "Retry".equals(b.getText()));
        await(retry::isEnabled);
        assertTrue(lost.isShowing());
        Files.move(away, folder);
        TestApp.click(lost, "Retry");
        await(() -> !lost.isShowing());
        // After a successful Retry, the same repository connection is still current.
        assertEquals(remote, store.getRepositoryConnection());

        // and Exit leaves it for the repository manager
        Window lostAgain = lose(store, folder, away);
        JButton exit = TestApp.find(lostAgain, JButton.class, b -> "Exit".equals(b.getText()));
        SwingUtilities.invokeLater(exit::doClick); // later: the manager may show a modal window of its own again
        // Exit clears the repository connection and shows the repository manager; the server
        // connection is gone as well.
        await(() -> store.getRepositoryConnection() == null && RepositoryManager.instance().isShowing());
        assertNull(store.getServerConnection());
        // Moves the folder back, so it ends up where it was before the test.
        Files.move(away, folder);
    }
}
