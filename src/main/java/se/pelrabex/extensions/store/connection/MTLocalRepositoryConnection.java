/*
 * A connection to a local repository: a data directory <repos folder>/<folders>/<name> of the local server.
 */
package se.pelrabex.extensions.store.connection;

import java.io.File;
import java.net.URL;

import se.pelrabex.extensions.store.MTStore;

public class MTLocalRepositoryConnection extends MTRepositoryConnection
{
	public MTLocalRepositoryConnection(MTStore store, File directory)
	{
		super(store, store.getLocalServer(), directory);
	}

	/** True when the directory is a repository's data directory (it holds repository.json). */
	public static boolean isRepository(File directory)
	{
		return new File(directory, "repository.json").isFile();
	}

	/**
	 * Creates the repository <folder>/<name>: a copy of the template repository.json (for the demo:
	 * MTStore.class.getResource("/demo/repository.json")) or, with a null template, an empty one.
	 */
	public static MTLocalRepositoryConnection create(MTStore store, File folder, String name, URL template)
	{
		File directory = new File(folder, name);
		store.getLocalServer().createRepository(directory, template);
		return new MTLocalRepositoryConnection(store, directory);
	}

	public MTDataSource getDataSource()
	{
		return new MTDataSource(directory);
	}

	/** The folder the repository is in. */
	public File getFolder()
	{
		return directory.getParentFile();
	}

	/** Gives the repository a new name (its directory and title); not while it is open. */
	public void rename(String name)
	{
		checkClosed();
		directory = server.renameRepository(directory, name);
	}

	/** Deletes the repository's data directory; not while it is open. */
	public void remove()
	{
		checkClosed();
		server.removeRepository(directory);
	}

	private void checkClosed()
	{
		if (equals(store.getRepositoryConnection())) {
			throw new IllegalStateException("The repository is open: " + getName());
		}
	}
}
