/*
 * Describes a change in a RepositorySourceModel as an AWT event: one of five id constants, plus
 * optionally the affected repository connection and, for a rename, the name it had before.
 * Listeners get the new name from the connection itself rather than from a stored copy.
 */
package galvovan.repository.manager;

import java.awt.AWTEvent;

import se.pelrabex.extensions.store.connection.MTRepositoryConnection;

public class RepositorySourceModelEvent extends AWTEvent {

    public static final int REPOSITORY_REMOVED = 0;
    public static final int REPOSITORY_RENAMED = 1;
    public static final int REPOSITORY_CONVERTED = 2;
    public static final int REPOSITORY_STATUS_CHANGED = 3;
    public static final int REPOSITORY_PROGRESS_CHANGED = 4;
    private MTRepositoryConnection repository;
    private String oldName;

    RepositorySourceModelEvent(RepositorySourceModel source, int id) {
        super(source, id);
    }

    RepositorySourceModelEvent(RepositorySourceModel source, int id, MTRepositoryConnection repository) {
        super(source, id);
        this.repository = repository;
    }

    RepositorySourceModelEvent(RepositorySourceModel source, int id, MTRepositoryConnection repository, String oldName) {
        super(source, id);
        this.repository = repository;
        this.oldName = oldName;
    }

    public MTRepositoryConnection getRepository() {
        return repository;
    }

    public String getOldName() {
        return oldName;
    }

    /**
     * Reads the connection's current name at call time, so it only works for events built with a
     * repository.
     */
    public String getNewName() {
        return repository.getName();
    }
}
