/*
 * Thrown when repository data cannot be read or written.
 */
package se.pelrabex.extensions.store;

public class MTAccessException extends RuntimeException
{
	public MTAccessException(String message)
	{
		super(message);
	}

	public MTAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
