/*
 * A colour scheme of a server, by title; its data is kept in "<title>.clr" in the server's colour profiles folder.
 */
package se.pelrabex.extensions.store;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MTColorSchemeHeader
{
	String title;
	transient File file;

	MTColorSchemeHeader()
	{
	}

	MTColorSchemeHeader(String title, File file)
	{
		this.title = title;
		this.file = file;
	}

	public String getTitle()
	{
		return title;
	}

	public MTColorScheme expand()
	{
		try {
			return new MTColorScheme(title, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new MTAccessException("Cannot read colour scheme " + file, ex);
		}
	}

	@Override
	public String toString()
	{
		return title;
	}
}
