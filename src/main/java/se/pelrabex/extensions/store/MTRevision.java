/*
 * The revision state of a model or symbol: its number, whether it is locked and, while locked,
 * a copy of the content as locked (what a revert goes back to).
 */
package se.pelrabex.extensions.store;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class MTRevision
{
	int revision = 1;
	boolean locked;
	ObjectNode lockedContent;

	public int getRevision()
	{
		return revision;
	}

	public boolean isLocked()
	{
		return locked;
	}
}
