/*
 * The kinds of symbol (symbol variants); the ID is the constant's name, as stored in the repository JSON.
 */
package se.pelrabex.extensions.type;

public enum SymbolType
{
	ACTIVITY("Activity"),
	EVENT("Event"),
	DECISION("Decision"),
	START("Start"),
	END("End"),
	SUBPROCESS("Subprocess"),
	ROLE("Role"),
	SYSTEM("System"),
	INFORMATION("Information"),
	DOCUMENT("Document"),
	CONCEPT("Concept"),
	NOTE("Note");

	private final String name;

	SymbolType(String name)
	{
		this.name = name;
	}

	public String getID()
	{
		return name();
	}

	public String getName()
	{
		return name;
	}
}
