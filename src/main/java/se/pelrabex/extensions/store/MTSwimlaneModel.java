/*
 * A swimlane model: which edge type joins a symbol of one type in a lane to one of another type.
 */
package se.pelrabex.extensions.store;

import java.util.LinkedHashMap;
import java.util.Map;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolType;

public class MTSwimlaneModel extends MTCompleteModel
{
	Map<SymbolType, Map<SymbolType, EdgeType>> swimlaneSettings = new LinkedHashMap<>();

	public Map<SymbolType, Map<SymbolType, EdgeType>> getSwimlaneSettings()
	{
		return swimlaneSettings;
	}

	public void setSwimlaneSettings(Map<SymbolType, Map<SymbolType, EdgeType>> settings)
	{
		swimlaneSettings = settings == null ? new LinkedHashMap<>() : new LinkedHashMap<>(settings);
	}
}
