/*
 * An abstract tree model whose root starts as an empty node with no user object, for subclasses to
 * fill. Subclasses call the protected fire methods. Each fire method builds one
 * RepositorySourceModelEvent with a type constant and the repository, then hands that event to
 * every registered listener in the order they were added.
 */
package galvovan.repository.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.pelrabex.extensions.store.connection.MTRepositoryConnection;

/**
 * The repositories of one source as a tree, telling its listeners when a repository is renamed,
 * removed or opened and closed.
 */
public abstract class RepositorySourceModel extends DefaultTreeModel {

    /**
     * A copy-on-write list lets a listener add or remove listeners during a fire without a
     * ConcurrentModificationException, because forEach walks a snapshot.
     */
    private final List<RepositorySourceModelListener> listeners = new CopyOnWriteArrayList<>();

    protected RepositorySourceModel() {
        // Subclasses swap this placeholder root for a filled one through setRoot.
        super(new DefaultMutableTreeNode());
    }

    public void addRepositorySourceModelListener(RepositorySourceModelListener l) {
        listeners.add(l);
    }

    public void removeRepositorySourceModelListener(RepositorySourceModelListener l) {
        listeners.remove(l);
    }

    protected void fireRepositoryRenamed(MTRepositoryConnection repository, String oldName) {
        // Only the rename event carries the old name; the other two events are built without it.
        RepositorySourceModelEvent e = new RepositorySourceModelEvent(this, RepositorySourceModelEvent.REPOSITORY_RENAMED, repository, oldName);
        // Every listener receives the same event object.
        listeners.forEach(l -> l.repositoryRenamed(e));
    }

    protected void fireRepositoryRemoved(MTRepositoryConnection repository) {
        RepositorySourceModelEvent e = new RepositorySourceModelEvent(this, RepositorySourceModelEvent.REPOSITORY_REMOVED, repository);
        listeners.forEach(l -> l.repositoryRemoved(e));
    }

    protected void fireRepositoryStatusChanged(MTRepositoryConnection repository) {
        RepositorySourceModelEvent e = new RepositorySourceModelEvent(this, RepositorySourceModelEvent.REPOSITORY_STATUS_CHANGED, repository);
        listeners.forEach(l -> l.repositoryStatusChanged(e));
    }
}
