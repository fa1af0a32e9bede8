package galvovan.repository.manager;

import java.util.EventListener;

public interface RepositorySourceModelListener extends EventListener {

    /**
     * fired when a repository has been renamed
     */
    void repositoryRenamed(RepositorySourceModelEvent repository);

    /**
     * fired when a repository has been removed
     */
    void repositoryRemoved(RepositorySourceModelEvent repository);

    /**
     * fired when a repository has been converted
     */
    void repositoryConverted(RepositorySourceModelEvent repository);

    /**
     * Fired when repository status changed
     */
    void repositoryStatusChanged(RepositorySourceModelEvent repository);

    /**
     * Fired when repository progress changed
     */
    void repositoryProgressChanged(RepositorySourceModelEvent repository);
}
