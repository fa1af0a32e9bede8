/*
 * A symbol that can be removed from its workspace.
 */
package se.pelrabex.extensions.store;

public class MTSymbol extends MTSymbolHeader
{
	/** Removes the symbol and its vertices and edges from the workspace and writes the repository. */
	public void remove()
	{
		if (workspace.symbols.remove(this)) {
			for (MTCompleteModel m : workspace.models) {
				m.vertices.removeIf(v -> v.symbolID == id);
				m.edges.removeIf(e -> e.fromSymbolID == id || e.toSymbolID == id);
			}
			repository.save();
			repository.store().getSymbolStore().fireSymbolRemoved(this, workspace, repository);
		}
	}
}
