package se.pelrabex.extensions.documentservice;

import javax.swing.Icon;

import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;

/**
 * A third-party store of documents, shown as a sidebar of folders and documents.
 */
public interface DocumentService
{
	String getServiceName();

	Icon getIcon(int size);

	DocumentHierarchy createHierarchy() throws DocumentServiceException;
}
