/*
 * A kind of document of a workspace, with its icon.
 */
package se.pelrabex.extensions.store;

import java.net.URL;

public class MTDocumentType extends MTDataObject
{
	String icon;

	public URL getIconURL()
	{
		return url(icon == null ? "icon:t16/document.png" : icon);
	}
}
