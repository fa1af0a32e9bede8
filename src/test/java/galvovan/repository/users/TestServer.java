/*
 * Helpers shared by the users-editor tests. create writes server.json and passwords.properties
 * into the connection's server folder, then makes empty repositories through FolderServer. open
 * logs in and opens one repository by name. path walks the editor's JTree by rendered text and
 * hands back a TreePath, or null when any step has no match.
 */
package galvovan.repository.users;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.mt.server.FolderServer;

/** Makes server folders of the server stand-in as README describes, and finds nodes of the users editor's tree. */
final class TestServer {

    private TestServer() {
    }

    /** A server at localhost:port whose users (the first an admin) have the password "<name>-pw", with empty repositories. */
    static MTServerConnection create(int port, String[] users, String... repositories) throws Exception {
        // The connection logs in as users[0], so an empty array fails here with an index error.
        MTServerConnection conn = new MTServerConnection("localhost", port, false, users[0], users[0] + "-pw");
        Path folder = Files.createDirectories(FolderServer.getFolder(conn).toPath());
        StringBuilder json = new StringBuilder();
        StringBuilder passwords = new StringBuilder();
        for (String user : users) {
            // Builds a comma-separated list of user objects. The full name capitalises the first
            // letter, so "bob" becomes "Bob", which the tree shows as "Bob (bob)"; admin is true
            // only for users[0].
            json.append(json.length() == 0 ? "" : ",").append("{\"userName\":\"").append(user).append("\",\"fullName\":\"")
                    .append(Character.toUpperCase(user.charAt(0))).append(user.substring(1)).append("\",\"admin\":").append(user.equals(users[0])).append('}');
            // The salt comes from the nanosecond clock in hex, so it differs from user to user.
            String salt = Long.toHexString(System.nanoTime());
            // SHA-256 over the salt followed by the password, as UTF-8 bytes; each line is written
            // as name=salt:hex.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((salt + user + "-pw").getBytes("UTF-8"));
            passwords.append(user).append('=').append(salt).append(':').append(HexFormat.of().formatHex(hash)).append('\n');
        }
        Files.writeString(folder.resolve("server.json"), "{\"users\":[" + json + "]}");
        Files.writeString(folder.resolve("passwords.properties"), passwords);
        // Connects only after both files are written, so the server reads these users.
        FolderServer server = FolderServer.connect(ExtensionFramework.getStore(), conn);
        for (String name : repositories) {
            // Each repository gets its own folder, named by its title, under the server's
            // repositories folder.
            server.createRepository(new File(server.getRepositoriesFolder(), name), null);
        }
        return conn;
    }

    /** Logs in and opens the server's repository in the store. */
    static MTRepositoryConnection open(MTServerConnection conn, String name) throws Exception {
        // get throws NoSuchElementException if no connection has this name.
        MTRepositoryConnection rc = FolderServer.connect(ExtensionFramework.getStore(), conn).findConnections().stream()
                .filter(c -> c.getName().equals(name)).findFirst().get();
        SwingUtilities.invokeAndWait(rc::open);
        return rc;
    }

    /** The path of the tree's nodes shown with these texts, or null (read on the event thread, which shares the renderer). */
    static TreePath path(JTree tree, String... texts) {
        // Off the event thread, the lookup is posted and waited for; any failure is rethrown as
        // IllegalStateException.
        if (!SwingUtilities.isEventDispatchThread()) {
            TreePath[] result = new TreePath[1];
            try {
                SwingUtilities.invokeAndWait(() -> result[0] = pathOnEventThread(tree, texts));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            return result[0];
        }
        return pathOnEventThread(tree, texts);
    }

    private static TreePath pathOnEventThread(JTree tree, String... texts) {
        // The root itself is never matched against the texts; the first text must match a child of
        // the root.
        Object node = tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String text : texts) {
            Object next = null;
            for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
                Object child = tree.getModel().getChild(node, i);
                // Renders each child with the tree's own renderer as not selected, not expanded, a
                // leaf, row 0, without focus, and compares its JLabel text.
                Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, child, false, false, false, 0, false);
                if (text.equals(((JLabel) c).getText())) {
                    // The loop does not stop at a match, so if several children show the same
                    // text, the last one wins.
                    next = child;
                }
            }
            if (next == null) {
                // One step without a match makes the whole result null, which the tests use to
                // assert that a node is absent.
                return null;
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }
}
