/*
 * A repository, by ID, UUID and title.
 */
package se.pelrabex.extensions.store;

import java.util.Objects;

public class MTRepositoryHeader
{
	long id;
	String uuid;
	String title;

	public long getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Equality depends on the UUID alone, so two headers with the same UUID but a different ID or
	 * title are equal, and two headers with a null UUID are also equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof MTRepositoryHeader && Objects.equals(uuid, ((MTRepositoryHeader) obj).uuid);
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
