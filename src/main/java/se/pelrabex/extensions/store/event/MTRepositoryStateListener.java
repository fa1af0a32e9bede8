/*
 * Told when a repository has been opened and when it is about to close.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;

public interface MTRepositoryStateListener extends EventListener
{
	void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace);

	void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace);
}
