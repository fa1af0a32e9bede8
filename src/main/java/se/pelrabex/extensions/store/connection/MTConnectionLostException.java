/*
 * Thrown by the store when the connection to the repository server is lost.
 */
package se.pelrabex.extensions.store.connection;

public class MTConnectionLostException extends RuntimeException
{
	public MTConnectionLostException(String message)
	{
		super(message);
	}

	public MTConnectionLostException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
