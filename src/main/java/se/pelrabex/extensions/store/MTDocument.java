/*
 * A document of a workspace: a link (URL) of some document type, attached to models and symbols.
 */
package se.pelrabex.extensions.store;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.documents.Document;

public class MTDocument extends MTDataObject implements Document
{
	String url;
	long documentTypeID;
	List<Long> objectIDs = new ArrayList<>();

	public URL getURL()
	{
		return url == null ? null : url(url);
	}

	/** The IDs of the models and symbols the document is attached to. */
	public List<Long> getObjectIDs()
	{
		return objectIDs;
	}

	@Override
	public URL getIcon()
	{
		MTDocumentType type = workspace == null ? null
				: workspace.documentTypes.stream().filter(t -> t.id == documentTypeID).findFirst().orElse(null);
		return type == null ? url("icon:t16/document.png") : type.getIconURL();
	}
}
