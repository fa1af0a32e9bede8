package galvovan.repository.users;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRole;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;

/**
 * The model of the users editor: the users of the open repository's server and the repositories the
 * current user manages, with their users, groups and roles (read through ServerUserStore); every
 * change is saved to the store and then told to the change listeners.
 */
public class ServerUsersModel {

    private final MTStore store;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private ServerUserStore userStore;

    public ServerUsersModel(MTStore store) {
        this.store = store;
        this.userStore = new ServerUserStore(store);
    }

    public MTUser getCurrentUser() {
        return store.getCurrentUser();
    }

    public List<MTUser> getUsers() {
        return userStore.getUsers();
    }

    /** The repositories in which the current user may manage users. */
    public List<MTRepository> getRepositories() {
        return userStore.getRepositories();
    }

    public List<MTUser> getUsers(MTRepository repository) {
        return userStore.getUsers(repository);
    }

    public List<MTGroup> getGroups(MTRepository repository) {
        return userStore.getGroups(repository);
    }

    public List<MTRole> getRoles(MTRepository repository) {
        return userStore.getRoles(repository);
    }

    /** The group's users that are users of the server. */
    public List<MTUser> getUsers(MTGroup group) {
        List<MTUser> users = userStore.getUsers(group);
        users.removeIf(Objects::isNull);
        return users;
    }

    /** The role's users that are users of the server. */
    public List<MTUser> getUsers(MTRole role) {
        List<MTUser> users = userStore.getUsers(role);
        users.removeIf(Objects::isNull);
        return users;
    }

    /** True when one of the user's roles in the repository gives the privilege. */
    public boolean hasPrivilegeFromRole(MTRepository repository, MTUser user, RepositoryPrivilege privilege) {
        for (MTRole role : userStore.getRoles(repository)) {
            if (role.hasPrivileges(privilege) && userStore.getUsers(role).contains(user)) {
                return true;
            }
        }
        return false;
    }

    public void addUsers(MTRepository repository, List<MTUser> users) {
        users.forEach(repository::addUser);
        repository.save();
        reload();
    }

    /** Removes the users from the repository and from its groups and roles. */
    public void removeUsers(MTRepository repository, List<MTUser> users) {
        users.forEach(repository::removeUser);
        repository.save();
        reload();
    }

    /** Saves the users' privileges. */
    public void saveUsers(List<MTUser> users) {
        users.forEach(MTUser::save);
        fireChanged();
    }

    public void createGroup(MTRepository repository, String title) {
        repository.createGroup(title).save();
        reload();
    }

    public void saveGroups(List<MTGroup> groups) {
        groups.forEach(MTGroup::save);
        fireChanged();
    }

    public void removeGroups(MTRepository repository, List<MTGroup> groups) {
        groups.forEach(repository::removeGroup);
        repository.save();
        reload();
    }

    public void addUsers(MTGroup group, List<MTUser> users) {
        List<MTUser> added = new ArrayList<>(users);
        added.removeAll(userStore.getUsers(group));
        added.forEach(group::addUser);
        group.save();
        userStore.addUsers(group, added);
        fireChanged();
    }

    public void removeUsers(MTGroup group, List<MTUser> users) {
        users.forEach(group::removeUser);
        group.save();
        userStore.removeUsers(group, users);
        fireChanged();
    }

    public void createRole(MTRepository repository, String title, List<RepositoryPrivilege> privileges) {
        MTRole role = repository.createRole(title);
        privileges.forEach(role::addPrivilege);
        role.save();
        userStore.addRole(repository, role);
        fireChanged();
    }

    public void saveRoles(List<MTRole> roles) {
        roles.forEach(MTRole::save);
        fireChanged();
    }

    public void removeRoles(MTRepository repository, List<MTRole> roles) {
        for (MTRole role : roles) {
            repository.removeRole(role);
            userStore.removeRole(repository, role);
        }
        repository.save();
        fireChanged();
    }

    public void addUsers(MTRole role, List<MTUser> users) {
        List<MTUser> added = new ArrayList<>(users);
        added.removeAll(userStore.getUsers(role));
        added.forEach(role::addUser);
        role.save();
        userStore.addUsers(role, added);
        fireChanged();
    }

    public void removeUsers(MTRole role, List<MTUser> users) {
        users.forEach(role::removeUser);
        role.save();
        userStore.removeUsers(role, users);
        fireChanged();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    // reads the users, repositories, groups and roles again after a change that the user store keeps no list of
    private void reload() {
        userStore = new ServerUserStore(store);
        fireChanged();
    }

    private void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        listeners.forEach(l -> l.stateChanged(e));
    }
}
