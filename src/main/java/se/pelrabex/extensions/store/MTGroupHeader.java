/*
 * A group of users in a repository, by ID and title.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.List;

public class MTGroupHeader
{
	long id;
	String title;
	/**
	 * User names of the members.
	 */
	List<String> users = new ArrayList<>();
	transient MTRepository repository;

	public long getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Looks up the repository's group with this ID, or null if it was removed. It needs repository
	 * set, which createGroup and MTRepository.attach do.
	 */
	public MTGroup expand()
	{
		return repository.groups.stream().filter(g -> g.id == id).findFirst().orElse(null);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equal only for the same ID in the same repository instance; hashCode uses the ID alone,
		// which stays consistent with this.
		return obj instanceof MTGroupHeader && ((MTGroupHeader) obj).id == id && ((MTGroupHeader) obj).repository == repository;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(id);
	}
}
