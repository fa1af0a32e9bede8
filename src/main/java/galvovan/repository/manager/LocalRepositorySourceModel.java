/*
 * Builds a tree model of the local repositories folder and keeps it current. createRoot walks the
 * folder recursively: repositories become leaf nodes and are not entered. Other sub-folders become
 * nodes of their own in the folder view, or are flattened into their parent otherwise. reload
 * rebuilds the whole tree on the event thread, and the create, rename and remove methods change
 * the disk, reload, then fire the matching event; repository open and close events from the store
 * are forwarded as status changes.
 */
package galvovan.repository.manager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

/**
 * The local repositories of the repos folder: with the folder view a tree of its sub-folders (nodes
 * holding a File) and repositories (nodes holding an MTLocalRepositoryConnection), else all
 * repositories in one list.
 */
public class LocalRepositorySourceModel extends RepositorySourceModel {

    private final MTStore store;
    private final boolean folderView;

    public LocalRepositorySourceModel(MTStore store, boolean folderView) {
        this.store = store;
        this.folderView = folderView;
        // Repository nodes are made with allowsChildren false, so with this on they count as
        // leaves while an empty folder node still shows as a folder.
        setAsksAllowsChildren(true);
        store.addRepositoryStateListener(new MTRepositoryStateListener() {
            @Override
            public void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
                // Both events pass the store's current connection, not the repository argument;
                // statusChanged ignores null.
                statusChanged(store.getRepositoryConnection());
            }

            @Override
            public void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
                statusChanged(store.getRepositoryConnection());
            }
        });
        setRoot(createRoot());
    }

    public File getRepositoriesFolder() {
        return store.getLocalServer().getRepositoriesFolder();
    }

    /**
     * Reads the repos folder again; on the event thread (later, when called from another thread).
     */
    @Override
    public void reload() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Re-dispatches and returns, so the root is only ever replaced on the event thread.
            SwingUtilities.invokeLater(this::reload);
            return;
        }
        setRoot(createRoot());
    }

    /**
     * @return every repository of the model, in tree order
     */
    public List<MTLocalRepositoryConnection> getRepositories() {
        List<MTLocalRepositoryConnection> result = new ArrayList<>();
        // The preorder walk also visits the root and folder nodes, which hold a File and are
        // skipped by the type test.
        Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) getRoot()).preorderEnumeration();
        for (TreeNode node : Collections.list(nodes)) {
            Object o = ((DefaultMutableTreeNode) node).getUserObject();
            if (o instanceof MTLocalRepositoryConnection) {
                result.add((MTLocalRepositoryConnection) o);
            }
        }
        return result;
    }

    /**
     * Creates the repository folder/name, empty or from a template repository.json.
     */
    public MTLocalRepositoryConnection createRepository(File folder, String name, URL template) {
        MTLocalRepositoryConnection connection = MTLocalRepositoryConnection.create(store, folder, name, template);
        reload();
        return connection;
    }

    public void renameRepository(MTLocalRepositoryConnection connection, String name) {
        // Read before renaming so listeners get the old name; reload comes before the event so
        // they see the new tree.
        String oldName = connection.getName();
        connection.rename(name);
        reload();
        fireRepositoryRenamed(connection, oldName);
    }

    public void removeRepository(MTLocalRepositoryConnection connection) {
        connection.remove();
        reload();
        fireRepositoryRemoved(connection);
    }

    private DefaultMutableTreeNode createRoot() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(getRepositoriesFolder());
        addChildren(root, getRepositoriesFolder());
        return root;
    }

    private void addChildren(DefaultMutableTreeNode node, File folder) {
        // Only sub-folders are listed; listFiles gives null when the folder cannot be read, which
        // leaves the node without children.
        File[] children = folder.listFiles(File::isDirectory);
        if (children == null) {
            return;
        }
        // false sorts before true, so plain folders come first and repositories after, each group
        // by name ignoring case: folders b and A with repositories Z and c give A, b, c, Z.
        Arrays.sort(children, Comparator.comparing(MTLocalRepositoryConnection::isRepository)
                .thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File child : children) {
            if (MTLocalRepositoryConnection.isRepository(child)) {
                node.add(new DefaultMutableTreeNode(new MTLocalRepositoryConnection(store, child), false));
            } else if (folderView) {
                DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(child);
                addChildren(folderNode, child);
                node.add(folderNode);
            } else {
                // Flat view: the sub-folder's repositories are added straight to this node, so the
                // sort holds only within each folder.
                addChildren(node, child);
            }
        }
    }

    private void statusChanged(MTRepositoryConnection connection) {
        if (connection != null) {
            // Fired through invokeLater so listeners run on the event thread.
            SwingUtilities.invokeLater(() -> fireRepositoryStatusChanged(connection));
        }
    }
}
