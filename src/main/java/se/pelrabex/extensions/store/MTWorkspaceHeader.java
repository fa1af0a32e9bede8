/*
 * A workspace of a repository, by ID, title, creation date and whether it is active.
 */
package se.pelrabex.extensions.store;

import java.util.Date;
import java.util.Objects;

/**
 * Equality and hash use only the uuid, so two headers with the same uuid match in sets and maps
 * even when their IDs, titles or flags differ.
 */
public class MTWorkspaceHeader
{
	long id;
	String uuid;
	String title;
	/**
	 * A workspace starts active until setActive(false) is called.
	 */
	boolean active = true;
	boolean defaultWorkspace;
	Date creationDate;

	public long getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Objects.equals lets a header with a null uuid equal only another null-uuid header.
		return obj instanceof MTWorkspaceHeader && Objects.equals(uuid, ((MTWorkspaceHeader) obj).uuid);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(uuid);
	}

	@Override
	public String toString()
	{
		return title;
	}
}
