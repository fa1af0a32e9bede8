/*
 * A user of a server, by user name and full name, with the privileges a user can hold in a repository.
 */
package se.pelrabex.extensions.store;

import java.util.Arrays;
import java.util.Objects;

public class MTUserHeader
{
	public enum RepositoryPrivilege
	{
		MANAGE_USERS, MANAGE_WORKFLOW, LANGUAGE_EDIT, MANAGE_LISTS, MANAGE_LAYERS, SNAPSHOT_CREATE, SNAPSHOT_LOCK,
		THROW_OUT, EXPORT_DATA, PUBLISH, MANAGE_FIELDS, LOCK_PREFIX, EDIT_APPROVED
	}

	String userName;
	String fullName;

	MTUserHeader()
	{
	}

	MTUserHeader(String userName, String fullName)
	{
		this.userName = userName;
		this.fullName = fullName;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getFullName()
	{
		return fullName == null || fullName.isEmpty() ? userName : fullName;
	}

	/** True when the user holds all the privileges in the repository, directly or by a role; admins hold all. */
	public boolean hasPrivileges(MTRepository repository, RepositoryPrivilege... privileges)
	{
		return repository.isAdmin(userName) || repository.getPrivileges(userName).containsAll(Arrays.asList(privileges));
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof MTUserHeader && Objects.equals(userName, ((MTUserHeader) obj).userName);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(userName);
	}

	@Override
	public String toString()
	{
		return getFullName();
	}
}
