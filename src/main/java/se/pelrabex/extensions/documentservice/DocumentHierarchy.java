/*
 * Describes one folder node of a document service, reached from DocumentService.createHierarchy
 * and walked through getChildHierarchies and getDocuments; lookups that reach the service declare
 * DocumentServiceException, while the name and persistable ID do not.
 */
package se.pelrabex.extensions.documentservice;

import java.net.URI;
import java.util.Collection;
import java.util.UUID;

import javax.swing.Icon;

import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;

/**
 * A folder of a document service, with its sub-folders and documents.
 */
public interface DocumentHierarchy
{
	DocumentHierarchy getRoot() throws DocumentServiceException;

	Collection<DocumentHierarchy> getChildHierarchies() throws DocumentServiceException;

	Collection<Document> getDocuments() throws DocumentServiceException;

	String getName();

	Icon getIcon() throws DocumentServiceException;

	URI getLocation() throws DocumentServiceException;

	UUID getPersistableID();
}
