/*
 * The kinds of model a workspace holds; the ID is the constant's name, as stored in the repository JSON.
 */
package se.pelrabex.extensions.type;

public enum ModelType
{
	PROCESS_MODEL("Process model"),
	SWIMLANE_MODEL("Swimlane model"),
	VALUE_CHAIN_MODEL("Value chain model"),
	ORGANISATION_MODEL("Organisation model"),
	INFORMATION_MODEL("Information model"),
	CONCEPT_MODEL("Concept model");

	private final String name;

	ModelType(String name)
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
