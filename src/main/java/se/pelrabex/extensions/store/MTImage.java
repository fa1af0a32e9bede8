/*
 * An image of a workspace (served as mt:image/<id>), with its MIME type and bytes (base64 in the JSON).
 */
package se.pelrabex.extensions.store;

public class MTImage extends MTDataObject
{
	String mimeType;
	byte[] data;

	public String getMimeType()
	{
		return mimeType;
	}

	public byte[] getData()
	{
		return data;
	}
}
