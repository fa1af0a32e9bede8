package galvovan.repository.users;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTGroupHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRole;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader;

/**
 * This class takes care of sorting, filtering, adding and removing users to
 * and from repositories and groups.
 *
 */
public class ServerUserStore {

	// the store to query
	private final MTStore store;
	private Map<String, MTUser> users;
	private Map<Long, MTRepository> repositories;
	private final Map<Long, List<MTUser>> repoUsers;
	private final Map<Long, List<MTGroup>> repoGroups;
	private final Map<Long, List<MTRole>> repoRoles;
	private final Map<MTGroup, List<MTUser>> groupUsers;
	private final Map<MTRole, List<MTUser>> roleUsers;

	/**
	 * Creates a new User Store.
	 *
	 * @param store	 the store to get the entities from
	 */
	public ServerUserStore(MTStore store) {
		this.store = store;
		this.repoUsers = new HashMap<Long, List<MTUser>>();
		this.repoGroups = new HashMap<Long, List<MTGroup>>();
		this.repoRoles = new HashMap<Long, List<MTRole>>();
		this.groupUsers = new HashMap<MTGroup, List<MTUser>>();
		this.roleUsers = new HashMap<MTRole, List<MTUser>>();
	}

	/**
	 * Fetches and returns a list of all users in the store.
	 *
	 * @return the list of users
	 */
	public List<MTUser> getUsers() {
		if (users == null) {
			users = new TreeMap<String, MTUser>(usernameComp());
			for (MTUser user : store.getServer().findUsers(true)) {
				add(user);
			}
		}
		return new ArrayList<MTUser>(users.values());
	}

	/**
	 * Fetches the user with the specified username.
	 *
	 * @param username	 the username to check for
	 * @return the user with that username, or <code>null</code> if no user with
	 * the specified username is registered in the datastore.
	 */
	public MTUser getUser(String username) {
		getUsers();
		return users.get(username);
	}

	/**
	 * Adds a user.
	 *
	 * @param user	 the user to add
	 */
	public void add(MTUser user) {
		getUsers();
		users.put(user.getUserName(), user);
	}

	/**
	 * Returns a list of all repositories that the user has access to, sorted by
	 * name.
	 *
	 * @return the list of all repositories accessible
	 */
	public List<MTRepository> getRepositories() {
		if (repositories == null) {
			repositories = new LinkedHashMap<Long, MTRepository>();
			List<MTRepository> all = store.getServer().findRepositories();
			Iterator<MTRepository> it = all.iterator();
			while (it.hasNext()) {
				if (!store.getCurrentUser().hasPrivileges(it.next(), MTUserHeader.RepositoryPrivilege.MANAGE_USERS)) {
					it.remove();
				}
			}
			Collections.sort(all, repoComp());
			for (MTRepository repo : all) {
				repositories.put(repo.getID(), repo);
			}
		}
		return new ArrayList<MTRepository>(repositories.values());
	}

	/**
	 * Returns the repository with the specified ID
	 *
	 * @return the repository with the specified ID
	 */
	public MTRepository getRepository(long id) {
		getRepositories();
		return repositories.get(id);
	}

	/**
	 * Returns a list of all users in the specified repository, sorted by name.
	 *
	 * @param repository	 the repository to fetch users for
	 * @return the list of users
	 */
	public List<MTUser> getUsers(MTRepository repository) {
		List<MTUser> result = repoUsers.get(repository.getID());
		if (result == null) {
			getUsers();
			result = new ArrayList<MTUser>();
			for (MTUserHeader u : repository.findUserHeaders()) {
				MTUser user = getUser(u.getUserName());
				if (user != null) {
					result.add(user);
				} else {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, String.format("Could not find a user with username: %s", u.getUserName()));
				}
			}
			Collections.sort(result, userComp());
			repoUsers.put(repository.getID(), result);
		}

		// pre-load the users of each role in the repository
		for (MTRole role : getRoles(repository)) {
			getUsers(role);
		}

		return new ArrayList<MTUser>(result);
	}

	/**
	 * Returns a list of all groups in the specified repository.
	 *
	 * @param repository	 the repository
	 * @return the list of groups
	 */
	public List<MTGroup> getGroups(MTRepository repository) {
		List<MTGroup> result = repoGroups.get(repository.getID());
		if (result == null) {
			result = new ArrayList<MTGroup>();
			for (MTGroupHeader g : repository.findGroupHeaders()) {
				result.add(g.expand());
			}
			Collections.sort(result, groupComp());
			repoGroups.put(repository.getID(), result);
		}
		return new ArrayList<MTGroup>(result);
	}

	/**
	 * Returns a list of all roles in the specified repository.
	 *
	 * @param repository	 the repository
	 * @return the list of roles
	 */
	public List<MTRole> getRoles(MTRepository repository) {
		List<MTRole> result = repoRoles.get(repository.getID());
		if (result == null) {
			result = new ArrayList<MTRole>();
			for (MTRole r : repository.findRoles()) {
				result.add(r);
			}
			Collections.sort(result, roleComp());
			repoRoles.put(repository.getID(), result);
		}
		return new ArrayList<MTRole>(result);
	}

	/**
	 * Adds a role to a repository.
	 *
	 * @param repository	 the repository
	 * @param role	 the role
	 */
	public void addRole(MTRepository repository, MTRole role) {
		List<MTRole> roles = repoRoles.get(repository.getID());
		if (roles != null) {
			roles.add(role);
			Collections.sort(roles, roleComp());
		}
	}

	/**
	 * Removes a role from a repository.
	 *
	 * @param repository	 the repository
	 * @param role	 the role
	 */
	public void removeRole(MTRepository repository, MTRole role) {
		List<MTRole> roles = repoRoles.get(repository.getID());
		if (roles != null) {
			roles.remove(role);
		}
	}

	/**
	 * Returns a list of all user in the specified group.
	 *
	 * @param group	 the group
	 * @return the list of users
	 */
	public List<MTUser> getUsers(MTGroup group) {
		List<MTUser> result = groupUsers.get(group);
		if (result == null) {
			getUsers();
			result = new ArrayList<MTUser>();
			for (MTUserHeader u : group.findUserHeaders()) {
				MTUser user = getUser(u.getUserName());
				if (user != null) {
					result.add(user);
				}
			}
			Collections.sort(result, userComp());
			groupUsers.put(group, result);
		}
		return new ArrayList<MTUser>(result);
	}

	/**
	 * Adds the specified users to the group.
	 *
	 * @param group	 the group
	 * @param users	 the users to add
	 */
	public void addUsers(MTGroup group, Collection<MTUser> users) {
		List<MTUser> result = groupUsers.get(group);
		if (result != null) {
			result.addAll(users);
			Collections.sort(result, userComp());
		}
	}

	/**
	 * Removes the specified users from the group.
	 *
	 * @param group	 the group
	 * @param users	 the users to remove
	 */
	public void removeUsers(MTGroup group, Collection<MTUser> users) {
		List<MTUser> result = groupUsers.get(group);
		if (result != null) {
			result.removeAll(users);
		}
	}

	/**
	 * Returns a list of users with the specified role.
	 *
	 * @param role	 the role
	 * @return the list of users
	 */
	public List<MTUser> getUsers(MTRole role) {
		List<MTUser> result = roleUsers.get(role);
		if (result == null) {
			getUsers();
			result = new ArrayList<MTUser>();
			for (MTUserHeader u : role.findUserHeaders()) {
				MTUser user = getUser(u.getUserName());
				if (user != null) {
					result.add(user);
				}
			}
			Collections.sort(result, userComp());
			roleUsers.put(role, result);
		}
		return new ArrayList<MTUser>(result);
	}

	/**
	 * Adds the specified users to the role.
	 *
	 * @param role	 the role
	 * @param users	 the users to add
	 */
	public void addUsers(MTRole role, Collection<MTUser> users) {
		List<MTUser> result = roleUsers.get(role);
		if (result != null) {
			result.addAll(users);
			Collections.sort(result, userComp());
		}
	}

	/**
	 * Removes the specified users from the role.
	 *
	 * @param role	 the role
	 * @param users	 the users to remove
	 */
	public void removeUsers(MTRole role, Collection<MTUser> users) {
		List<MTUser> result = roleUsers.get(role);
		if (result != null) {
			result.removeAll(users);
		}
	}

	// compares two users based on username
	private Comparator<MTUser> userComp() {
		return new Comparator<MTUser>() {

			@Override
			public int compare(MTUser o1, MTUser o2) {
				return o1.getUserName().compareToIgnoreCase(o2.getUserName());
			}

		};
	}

	// compares two repositories based on name
	private Comparator<MTRepository> repoComp() {
		return new Comparator<MTRepository>() {

			@Override
			public int compare(MTRepository o1, MTRepository o2) {
				return o1.getTitle().compareToIgnoreCase(o2.getTitle());
			}

		};
	}

	// compares two groups based on name
	private Comparator<MTGroup> groupComp() {
		return new Comparator<MTGroup>() {

			@Override
			public int compare(MTGroup o1, MTGroup o2) {
				return o1.getTitle().compareToIgnoreCase(o2.getTitle());
			}

		};
	}

	// compares two roles based on name
	private Comparator<MTRole> roleComp() {
		return new Comparator<MTRole>() {

			@Override
			public int compare(MTRole o1, MTRole o2) {
				return o1.getTitle().compareToIgnoreCase(o2.getTitle());
			}

		};
	}

	// compares usernames
	private Comparator<String> usernameComp() {
		return new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}

		};
	}

}
