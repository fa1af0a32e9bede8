package galvovan.repository.manager;

import java.util.EventListener;

public interface RepositorySourceModelListener extends EventListener {

    /**
     * fired when a repository has been renamed
     */
    void repositoryRenamed(RepositorySourceModelEvent event);

    /**
     * fired when a repository has been removed
     */
    void repositoryRemoved(RepositorySourceModelEvent event);

    /**
     * fired when a repository has been converted
     */
    void repositoryConverted(RepositorySourceModelEvent event);

    /**
     * Fired when repository status changed
     */
    void repositoryStatusChanged(RepositorySourceModelEvent event);

    /**
     * Fired when repository progress changed
     */
    void repositoryProgressChanged(RepositorySourceModelEvent event);
}
