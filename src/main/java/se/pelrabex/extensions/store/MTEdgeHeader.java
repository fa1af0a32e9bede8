/*
 * An edge of a model from one symbol to another, of an edge type.
 */
package se.pelrabex.extensions.store;

import se.pelrabex.extensions.type.EdgeType;

public class MTEdgeHeader
{
	long id;
	long fromSymbolID;
	long toSymbolID;
	EdgeType type;

	public long getID()
	{
		return id;
	}

	public long getFromSymbolID()
	{
		return fromSymbolID;
	}

	public long getToSymbolID()
	{
		return toSymbolID;
	}

	public EdgeType getType()
	{
		return type;
	}
}
