/*
 * A model store listener that ignores every event; subclasses override the ones they want.
 */
package se.pelrabex.extensions.store.event;

import java.util.Collection;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * Every MTModelStoreListener method has an empty body here, so a subclass overrides only the
 * events it cares about and inherits no-ops for the rest; being abstract, it cannot be created
 * directly.
 */
public abstract class MTModelStoreAdapter implements MTModelStoreListener
{
	@Override
	public void modelAdded(MTModel model, MTWorkspace workspace, MTRepository repository) {}

	@Override
	public void modelRemoved(MTModel model, MTWorkspace workspace, MTRepository repository) {}

	@Override
	public void modelChanged(MTModel model, MTWorkspace workspace, MTRepository repository) {}

	@Override
	public void revisionChanged(MTModel model, MTWorkspace workspace, MTRepository repository) {}

	@Override
	public void revisionLocked(MTModel model, MTWorkspace workspace, MTRepository repository) {}

	/**
	 * The one event that also carries a collection of symbols; it is ignored here like the others.
	 */
	@Override
	public void revisionCreated(MTModel model, Collection<MTSymbol> symbols, MTWorkspace workspace, MTRepository repository) {}
}
