/*
 * Stand-in for the repository server and its message service. A server connection (host, port, SSL,
 * user, password) is answered in-process from the folder <root>/<host>_<port> on this machine, where
 * <root> is the system property 2c8.server.root (default: <roaming data folder>/servers); SSL is not
 * used. The folder holds server.json (the server's users: {"users":[{userName, fullName, admin}]}),
 * passwords.properties (one line per user: userName=<salt>:<hex SHA-256 of salt followed by the
 * password, UTF-8>), repositories/ (repositories in the local format) and color profiles/. A wrong
 * password is refused; while the folder is gone the server is unreachable.
 */
package se.pelrabex.mt.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.messaging.MessageService;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTConnectionLostException;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;

public class FolderServer extends MTServer
{
	private final MTStore store;
	private final File folder;
	private final MTServerConnection connection;

	private FolderServer(MTStore store, File folder, MTServerConnection connection)
	{
		super(store, new File(folder, "repositories"), new File(folder, "server.json"), new File(folder, "color profiles"), null);
		this.store = store;
		this.folder = folder;
		this.connection = connection;
	}

	/** The folder that stands in for the server at the connection's host and port. */
	public static File getFolder(MTServerConnection connection)
	{
		String root = System.getProperty("2c8.server.root", System.getProperty("2c8.appdata.roaming") + "/servers");
		return new File(root, connection.getHost() + "_" + connection.getPort());
	}

	/**
	 * Logs in: MTConnectionLostException when no server answers, MTAccessException when the user name
	 * or password is wrong. Gives the connection its message service (registered while not disposed).
	 */
	public static FolderServer connect(MTStore store, MTServerConnection connection)
	{
		File folder = getFolder(connection);
		if (!folder.isDirectory()) {
			throw new MTConnectionLostException("No server at " + connection.getHost() + ":" + connection.getPort());
		}
		Properties passwords = new Properties();
		File file = new File(folder, "passwords.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				passwords.load(in);
			} catch (IOException ex) {
				throw new MTAccessException("Cannot read " + file, ex);
			}
		}
		FolderServer server = new FolderServer(store, folder, connection);
		String entry = passwords.getProperty(connection.getUserName(), "");
		int colon = entry.indexOf(':');
		if (colon < 0 || connection.getPassword() == null || server.findUser(connection.getUserName()) == null
				|| !entry.substring(colon + 1).equalsIgnoreCase(hash(entry.substring(0, colon), connection.getPassword()))) {
			throw new MTAccessException("Wrong user name or password");
		}
		if (connection.getMessageService() == null) {
			connection.setMessageService(new FolderMessageService(folder));
		}
		return server;
	}

	/** The repositories of the server (in its repositories folder and sub-folders). */
	public List<MTRepositoryConnection> findConnections()
	{
		checkConnection();
		List<MTRepositoryConnection> result = new ArrayList<>();
		collect(getRepositoriesFolder(), result);
		return result;
	}

	@Override
	public MTServerConnection getServerConnection()
	{
		return connection;
	}

	@Override
	protected void checkConnection()
	{
		if (!folder.isDirectory()) {
			throw new MTConnectionLostException("The server " + connection.getHost() + ":" + connection.getPort() + " is gone");
		}
	}

	private void collect(File dir, List<MTRepositoryConnection> result)
	{
		File[] children = dir.listFiles(File::isDirectory);
		for (File child : children == null ? new File[0] : children) {
			if (MTLocalRepositoryConnection.isRepository(child)) {
				result.add(new MTRepositoryConnection(store, this, child));
			} else {
				collect(child, result);
			}
		}
	}

	private static String hash(String salt, String password)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The server's message channel: reachable while the server's folder is there. */
	private static class FolderMessageService implements MessageService
	{
		private final File folder;
		private ServiceRegistration<?> registration;

		FolderMessageService(File folder)
		{
			this.folder = folder;
			registration = ExtensionFramework.getContext().registerService(MessageService.class.getName(), this, null);
		}

		@Override
		public boolean reconnect()
		{
			return folder.isDirectory();
		}

		@Override
		public synchronized void dispose()
		{
			if (registration != null) {
				registration.unregister();
				registration = null;
			}
		}
	}
}
