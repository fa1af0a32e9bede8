/*
 * A kind of description that models and symbols carry, by data type ("se.pelrabex.rich.text" for rich
 * text, "text" for plain text).
 */
package se.pelrabex.extensions.store;

import java.net.URL;

public class MTAttributeTypeHeader extends MTDataObject
{
	String dataType;
	String icon;

	public String getDataType()
	{
		return dataType;
	}

	public URL getIconURL()
	{
		return url(icon == null ? "icon:t16/text.png" : icon);
	}
}
