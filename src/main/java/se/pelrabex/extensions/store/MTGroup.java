/*
 * A group of users in a repository with its members.
 */
package se.pelrabex.extensions.store;

import java.util.List;

public class MTGroup extends MTGroupHeader
{
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Maps each member name to the server's user, or to a header named after the user when the
	 * server has none (see MTRepository.userHeaders).
	 */
	public List<MTUserHeader> findUserHeaders()
	{
		return repository.userHeaders(users);
	}

	/**
	 * Members are kept by user name, and a name already present is not added again.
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
	 * Writes the whole repository; member changes stay in memory until then.
	 */
	public void save()
	{
		repository.save();
	}
}
