package se.pelrabex.extensions.documentservice.exception;

/**
 * Thrown when a document service cannot answer.
 */
public class DocumentServiceException extends Exception
{
	public DocumentServiceException(String message)
	{
		super(message);
	}

	public DocumentServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
