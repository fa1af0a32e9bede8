/*
 * A role in a repository: a set of privileges that its users hold.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;

public class MTRole
{
	long id;
	String title;
	Set<RepositoryPrivilege> privileges = EnumSet.noneOf(RepositoryPrivilege.class);
	List<String> users = new ArrayList<>();
	/**
	 * Not serialized, so it must be set before findUserHeaders or save is called.
	 */
	transient MTRepository repository;

	public long getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Every given privilege must be held; with no arguments the result is true.
	 */
	public boolean hasPrivileges(RepositoryPrivilege... privileges)
	{
		return this.privileges.containsAll(Arrays.asList(privileges));
	}

	public void addPrivilege(RepositoryPrivilege privilege)
	{
		privileges.add(privilege);
	}

	public void removePrivilege(RepositoryPrivilege privilege)
	{
		privileges.remove(privilege);
	}

	public List<MTUserHeader> findUserHeaders()
	{
		return repository.userHeaders(users);
	}

	/**
	 * Stores user names without duplicates, so removeUser's single removal takes the user out
	 * completely.
	 */
	public void addUser(MTUserHeader user)
	{
		if (!users.contains(user.getUserName())) {
			users.add(user.getUserName());
		}
	}

	public void removeUser(MTUserHeader user)
	{
		users.remove(user.getUserName());
	}

	/**
	 * Writes the whole repository, not only this role.
	 */
	public void save()
	{
		repository.save();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Roles are equal when they share an ID within the same repository instance; hashCode uses
		// only the ID, which stays consistent with this.
		return obj instanceof MTRole && ((MTRole) obj).id == id && ((MTRole) obj).repository == repository;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(id);
	}
}
