package galvovan.repository.manager;

import galvovan.ApplicationProfileManager;

import java.awt.Frame;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.mt.server.FolderServer;

/**
 * The server repositories of the repository manager as a tree: a node per server connection kept in
 * the profile (without its password; shown by getTitle), and under a server logged in to (once per
 * session) a node per repository (an MTRepositoryConnection, opened with Application.openRepository).
 */
public class ServerRepositorySourceModel extends RepositorySourceModel {

    private final MTStore store;
    private final List<MTServerConnection> connections;
    private final Map<MTServerConnection, FolderServer> servers = new HashMap<>();

    public ServerRepositorySourceModel(MTStore store) {
        this.store = store;
        this.connections = ApplicationProfileManager.instance().getServerRepositories();
        setAsksAllowsChildren(true);
        reload();
    }

    /** The name a server connection is shown by: user@host:port. */
    public static String getTitle(MTServerConnection connection) {
        return connection.getUserName() + "@" + connection.getHost() + ":" + connection.getPort();
    }

    public boolean isConnected(MTServerConnection connection) {
        return servers.containsKey(connection);
    }

    /**
     * Logs in to the server of the connection (asking for its password) or, with a null connection,
     * to a new server that is then kept in the profile; the server's repositories join the tree.
     *
     * @return the connection logged in to, which replaces the one given; null when cancelled
     */
    public MTServerConnection login(Frame parent, MTServerConnection connection) {
        FolderServer server = ServerConnectionDialog.showDialog(parent, store, connection);
        if (server == null) {
            return null;
        }
        MTServerConnection result = server.getServerConnection();
        int index = connections.indexOf(connection);
        if (index >= 0) {
            connections.set(index, result);
            servers.remove(connection);
        } else {
            connections.add(result);
        }
        servers.put(result, server);
        ApplicationProfileManager.instance().setServerRepositories(connections);
        reload();
        return result;
    }

    /** The repositories of a server logged in to. */
    public List<MTRepositoryConnection> getRepositories(MTServerConnection connection) {
        FolderServer server = servers.get(connection);
        if (server == null) {
            throw new IllegalStateException("Not logged in: " + getTitle(connection));
        }
        return server.findConnections();
    }

    /** Forgets the server connection. */
    public void removeConnection(MTServerConnection connection) {
        connections.remove(connection);
        servers.remove(connection);
        ApplicationProfileManager.instance().setServerRepositories(connections);
        reload();
    }

    /** Lists the servers and the repositories of those logged in to again. */
    @Override
    public void reload() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (MTServerConnection connection : connections) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(connection);
            if (isConnected(connection)) {
                getRepositories(connection).forEach(r -> node.add(new DefaultMutableTreeNode(r, false)));
            }
            root.add(node);
        }
        setRoot(root);
    }
}
