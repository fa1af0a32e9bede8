/*
 * The connection to a repository server: host, port, SSL, the user's name and password, and the
 * server's message service.
 */
package se.pelrabex.extensions.store.connection;

import se.pelrabex.extensions.messaging.MessageService;

/**
 * Keeps the settings exactly as passed; the constructor checks none, so a null host or an
 * out-of-range port is stored unchanged.
 */
public class MTServerConnection
{
	private final String host;
	private final int port;
	private final boolean ssl;
	private final String userName;
	private final String password;
	/**
	 * The only field that can change after construction: null until setMessageService is called,
	 * and replaceable later.
	 */
	private MessageService messageService;

	public MTServerConnection(String host, int port, boolean ssl, String userName, String password)
	{
		this.host = host;
		this.port = port;
		this.ssl = ssl;
		this.userName = userName;
		this.password = password;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isSSL()
	{
		return ssl;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	public MessageService getMessageService()
	{
		// Returns null until setMessageService has been given a service.
		return messageService;
	}

	public void setMessageService(MessageService messageService)
	{
		this.messageService = messageService;
	}
}
