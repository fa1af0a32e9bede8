/*
 * The store's listeners on symbols: told when symbols are added, changed, removed, or change revision.
 */
package se.pelrabex.extensions.store;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.pelrabex.extensions.store.event.MTSymbolStoreListener;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;

public class MTSymbolStore
{
	/**
	 * Each fire iterates over a snapshot of the list, so listeners may add or remove listeners
	 * while an event is delivered.
	 */
	private final List<MTSymbolStoreListener> listeners = new CopyOnWriteArrayList<>();

	public void addMTSymbolStoreListener(MTSymbolStoreListener l)
	{
		listeners.add(l);
	}

	public void removeMTSymbolStoreListener(MTSymbolStoreListener l)
	{
		listeners.remove(l);
	}

	/**
	 * The fire methods are package-private; MTSymbol.remove calls fireSymbolRemoved only after the
	 * repository has been saved.
	 */
	void fireSymbolAdded(MTSymbol s, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.symbolAdded(s, ws, repo));
	}

	void fireSymbolRemoved(MTSymbol s, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.symbolRemoved(s, ws, repo));
	}

	/**
	 * A revert in MTRevisionOperation passes a new SymbolChangeEvent for the symbol's workspace
	 * and repository.
	 */
	void fireSymbolChanged(MTSymbol s, SymbolChangeEvent event)
	{
		listeners.forEach(l -> l.symbolChanged(s, event));
	}

	void fireRevisionChanged(MTSymbol s, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionChanged(s, ws, repo));
	}

	void fireRevisionLocked(MTSymbol s, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionLocked(s, ws, repo));
	}

	/**
	 * models are the operation's models that received a new revision together with the symbol; an
	 * exception thrown by one listener stops delivery to the rest.
	 */
	void fireRevisionCreated(MTSymbol s, Collection<MTModel> models, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionCreated(s, models, ws, repo));
	}
}
