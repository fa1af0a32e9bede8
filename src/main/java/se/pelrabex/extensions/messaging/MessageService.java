package se.pelrabex.extensions.messaging;

/**
 * The message channel to a repository server.
 */
public interface MessageService
{
	boolean reconnect();

	void dispose();
}
