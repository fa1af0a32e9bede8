/*
 * Told when symbols of a workspace are added, changed, removed, or change revision.
 */
package se.pelrabex.extensions.store.event;

import java.util.Collection;
import java.util.EventListener;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * Matches MTModelStoreListener for symbols, except symbolChanged, which gets the workspace and
 * repository wrapped in a SymbolChangeEvent.
 */
public interface MTSymbolStoreListener extends EventListener
{
	void symbolAdded(MTSymbol symbol, MTWorkspace workspace, MTRepository repository);

	void symbolRemoved(MTSymbol symbol, MTWorkspace workspace, MTRepository repository);

	void symbolChanged(MTSymbol symbol, SymbolChangeEvent event);

	void revisionChanged(MTSymbol symbol, MTWorkspace workspace, MTRepository repository);

	void revisionLocked(MTSymbol symbol, MTWorkspace workspace, MTRepository repository);

	/**
	 * Passes a collection of models with the symbol, the reverse of the model listener's
	 * revisionCreated.
	 */
	void revisionCreated(MTSymbol symbol, Collection<MTModel> models, MTWorkspace workspace, MTRepository repository);
}
