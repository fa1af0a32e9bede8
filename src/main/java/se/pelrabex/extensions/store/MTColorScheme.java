/*
 * A colour scheme with its data (the text of its .clr file).
 */
package se.pelrabex.extensions.store;

public class MTColorScheme extends MTColorSchemeHeader
{
	String data;

	MTColorScheme()
	{
	}

	MTColorScheme(String title, String data)
	{
		this.title = title;
		this.data = data;
	}

	@Override
	public MTColorScheme expand()
	{
		return this;
	}

	public String getColorSchemeData()
	{
		return data;
	}
}
