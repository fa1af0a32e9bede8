/*
 * Describes one document of a document service, whose icon and location may fail with
 * DocumentServiceException while its name, ID and creation date cannot.
 */
package se.pelrabex.extensions.documentservice;

import java.net.URI;
import java.util.Date;
import java.util.UUID;

import javax.swing.Icon;

import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;

/**
 * A document of a document service.
 */
public interface Document
{
	UUID getUniqueID();

	String getName();

	Icon getIcon() throws DocumentServiceException;

	URI getLocation() throws DocumentServiceException;

	Date getCreated();

	boolean isNew();
}
