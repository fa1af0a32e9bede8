/*
 * The store's listeners on models: told when models are added, changed, removed, or change revision.
 */
package se.pelrabex.extensions.store;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.pelrabex.extensions.store.event.MTModelStoreListener;

public class MTModelStore
{
	/**
	 * Each fire iterates a snapshot, so listeners added or removed during a callback do not
	 * disturb it.
	 */
	private final List<MTModelStoreListener> listeners = new CopyOnWriteArrayList<>();

	public void addMTModelStoreListener(MTModelStoreListener l)
	{
		// Adding a listener twice makes it called twice per event; removing it drops one
		// occurrence.
		listeners.add(l);
	}

	public void removeMTModelStoreListener(MTModelStoreListener l)
	{
		listeners.remove(l);
	}

	void fireModelAdded(MTModel m, MTWorkspace ws, MTRepository repo)
	{
		// Listeners run in the order they were added; an exception from one stops the later ones.
		listeners.forEach(l -> l.modelAdded(m, ws, repo));
	}

	void fireModelRemoved(MTModel m, MTWorkspace ws, MTRepository repo)
	{
		// MTModel.remove calls this after the model has left its workspace and the repository is
		// written.
		listeners.forEach(l -> l.modelRemoved(m, ws, repo));
	}

	void fireModelChanged(MTModel m, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.modelChanged(m, ws, repo));
	}

	void fireRevisionChanged(MTModel m, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionChanged(m, ws, repo));
	}

	void fireRevisionLocked(MTModel m, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionLocked(m, ws, repo));
	}

	void fireRevisionCreated(MTModel m, Collection<MTSymbol> symbols, MTWorkspace ws, MTRepository repo)
	{
		listeners.forEach(l -> l.revisionCreated(m, symbols, ws, repo));
	}
}
