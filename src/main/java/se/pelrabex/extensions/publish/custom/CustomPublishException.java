/*
 * A checked exception for a failed publication, with a message and, in the second constructor, a
 * cause.
 */
package se.pelrabex.extensions.publish.custom;

/**
 * Thrown when a publication fails.
 */
public class CustomPublishException extends Exception
{
	public CustomPublishException(String message)
	{
		super(message);
	}

	public CustomPublishException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
