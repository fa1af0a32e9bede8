/*
 * A symbol of a workspace, by ID, UUID, title and variant, with the models it breaks down into.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import se.pelrabex.extensions.type.SymbolType;

public class MTSymbolHeader extends MTDataObject
{
	SymbolType variant;
	List<Long> breakdowns = new ArrayList<>();

	public SymbolType getVariant()
	{
		return variant;
	}

	/** The models this symbol breaks down into. */
	public List<MTModelHeader> findBreakdownHeaders()
	{
		return breakdowns.stream().map(workspace::findModel).filter(Objects::nonNull).collect(Collectors.toList());
	}
}
