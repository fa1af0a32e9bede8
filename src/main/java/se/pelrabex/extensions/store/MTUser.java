/*
 * A user of a server as the server holds it; admins hold every privilege in every repository. Privilege
 * changes are kept in the repositories and written, with the server's users, by save().
 */
package se.pelrabex.extensions.store;

import java.util.LinkedHashSet;
import java.util.Set;

public class MTUser extends MTUserHeader
{
	boolean admin;
	transient MTServer server;
	private transient Set<MTRepository> changed = new LinkedHashSet<>();

	MTUser()
	{
	}

	MTUser(String userName, String fullName, boolean admin)
	{
		super(userName, fullName);
		this.admin = admin;
	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void addPrivilege(MTRepository repository, RepositoryPrivilege privilege)
	{
		repository.member(userName).privileges.add(privilege);
		changed.add(repository);
	}

	public void removePrivilege(MTRepository repository, RepositoryPrivilege privilege)
	{
		repository.member(userName).privileges.remove(privilege);
		changed.add(repository);
	}

	public void save()
	{
		server.save();
		changed.forEach(MTRepository::save);
		changed.clear();
	}
}
