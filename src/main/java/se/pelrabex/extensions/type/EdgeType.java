/*
 * The kinds of edge between two symbols, each read one way (forward name) and the other (reverse name).
 */
package se.pelrabex.extensions.type;

public enum EdgeType
{
	FLOW("Leads to", "Follows"),
	RESPONSIBLE("Performs", "Performed by"),
	PRODUCES("Produces", "Produced by"),
	USES("Uses", "Used by"),
	SUPPORTS("Supports", "Supported by"),
	RELATES("Relates to", "Related to");

	private final String forwardName;
	private final String reverseName;

	EdgeType(String forwardName, String reverseName)
	{
		this.forwardName = forwardName;
		this.reverseName = reverseName;
	}

	public String getID()
	{
		return name();
	}

	public String getForwardName()
	{
		return forwardName;
	}

	public String getReverseName()
	{
		return reverseName;
	}
}
