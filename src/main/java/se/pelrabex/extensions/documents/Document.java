package se.pelrabex.extensions.documents;

import java.net.URL;

/**
 * A document linked to a repository object, as listed in the object info panel.
 */
public interface Document
{
	String getTitle();

	URL getIcon();
}
