/*
 * Where a local repository's data is kept: its data directory.
 */
package se.pelrabex.extensions.store.connection;

import java.io.File;

public class MTDataSource
{
	private final File directory;

	MTDataSource(File directory)
	{
		this.directory = directory;
	}

	public File getDirectory()
	{
		return directory;
	}
}
