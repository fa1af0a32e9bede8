/*
 * Told when models of a workspace are added, changed, removed, or change revision.
 */
package se.pelrabex.extensions.store.event;

import java.util.Collection;
import java.util.EventListener;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * Each callback gets the model together with its workspace and repository, so a listener need not
 * look them up.
 */
public interface MTModelStoreListener extends EventListener
{
	void modelAdded(MTModel model, MTWorkspace workspace, MTRepository repository);

	void modelRemoved(MTModel model, MTWorkspace workspace, MTRepository repository);

	void modelChanged(MTModel model, MTWorkspace workspace, MTRepository repository);

	void revisionChanged(MTModel model, MTWorkspace workspace, MTRepository repository);

	void revisionLocked(MTModel model, MTWorkspace workspace, MTRepository repository);

	/**
	 * The only event that also passes a collection of symbols alongside the model.
	 */
	void revisionCreated(MTModel model, Collection<MTSymbol> symbols, MTWorkspace workspace, MTRepository repository);
}
