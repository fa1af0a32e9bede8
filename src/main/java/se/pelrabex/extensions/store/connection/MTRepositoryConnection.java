/*
 * A connection to one repository of a server (its data directory): opens and closes it as the store's
 * current repository and reads and writes its string, boolean and integer properties.
 */
package se.pelrabex.extensions.store.connection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;

public class MTRepositoryConnection
{
	protected final MTStore store;
	protected final MTServer server;
	protected File directory;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public MTRepositoryConnection(MTStore store, MTServer server, File directory)
	{
		this.store = store;
		this.server = server;
		this.directory = directory.getAbsoluteFile();
	}

	/** The repository's name: the name of its data directory. */
	public String getName()
	{
		return directory.getName();
	}

	public MTServer getServer()
	{
		return server;
	}

	/** The repository, read from its data directory (once, and again when changed on disk). */
	public MTRepository getRepository()
	{
		return server.loadRepository(directory);
	}

	/** Makes the repository the store's current one. */
	public void open()
	{
		store.open(this);
	}

	public void close()
	{
		store.close(this);
	}

	public String getStringProperty(String key)
	{
		return getRepository().getProperty(key);
	}

	public void setStringProperty(String key, String value)
	{
		String old = getStringProperty(key);
		getRepository().setProperty(key, value);
		pcs.firePropertyChange(key, old, value);
	}

	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String value = getStringProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void setBooleanProperty(String key, boolean value)
	{
		setStringProperty(key, Boolean.toString(value));
	}

	public int getIntegerProperty(String key, int defaultValue)
	{
		String value = getStringProperty(key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public void setIntegerProperty(String key, int value)
	{
		setStringProperty(key, Integer.toString(value));
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		pcs.addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String key, PropertyChangeListener l)
	{
		pcs.addPropertyChangeListener(key, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		pcs.removePropertyChangeListener(l);
	}

	public void removePropertyChangeListener(String key, PropertyChangeListener l)
	{
		pcs.removePropertyChangeListener(key, l);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof MTRepositoryConnection && ((MTRepositoryConnection) obj).directory.equals(directory);
	}

	@Override
	public int hashCode()
	{
		return directory.hashCode();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
