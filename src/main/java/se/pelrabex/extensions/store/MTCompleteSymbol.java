/*
 * A symbol with all its data.
 */
package se.pelrabex.extensions.store;

import se.pelrabex.extensions.store.event.SymbolChangeEvent;

public class MTCompleteSymbol extends MTSymbol
{
	/** Adds the symbol to its workspace if new, writes the repository and tells the symbol store listeners. */
	@Override
	public void save()
	{
		boolean added = !workspace.symbols.contains(this);
		if (added) {
			workspace.symbols.add(this);
		}
		repository.save();
		MTSymbolStore ss = repository.store().getSymbolStore();
		if (added) {
			ss.fireSymbolAdded(this, workspace, repository);
		} else {
			ss.fireSymbolChanged(this, new SymbolChangeEvent(this, workspace, repository));
		}
	}
}
