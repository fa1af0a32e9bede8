/*
 * A checked exception, so callers of UploadProfile.upload must catch or declare it.
 */
package se.pelrabex.extensions.uploadservice;

/**
 * Thrown when an upload fails.
 */
public class UploadException extends Exception
{
	public UploadException(String message)
	{
		super(message);
	}

	public UploadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
