/*
 * A repository and all its content, read from and written to "repository.json" in its data directory.
 *
 * The JSON form (one object; field names as in these classes, empty values left out, dates ISO-8601):
 *   id, uuid, title, nextID (next free object ID), properties {key: text}, colorScheme {title, data},
 *   languages [{id, uuid, title, locale: "FLAG_SWEDEN", defaultLanguage, hyphenationDictionary}],
 *   attributeTypes [{id, uuid, title {langUUID: text}, dataType}], layerTypes [{id, uuid, title, modelType, zOrder}],
 *   timestamps [{id, uuid, label, title, time}], users [{userName, privileges: ["PUBLISH", ...]}],
 *   groups [{id, title, users: [userName]}], roles [{id, title, privileges, users}],
 *   subscriptions [{userName, objectID}], publications [{id, uploadProfileID, workspaceID, baseUrl, publishDate}],
 *   notifications [{userName, objectID, publicationID, url, date}],
 *   workspaces [{id, uuid, title, active, defaultWorkspace, creationDate, models, symbols, documents,
 *     documentTypes, images, variables, lists, publishProfiles [plain objects]}].
 * Models and symbols: {id, uuid, title {langUUID: text}, attributes {attrTypeUUID: {langUUID: text}},
 *   permissions, revision {revision, locked, lockedContent}, revisionLog [{userName, fullName, timestamp,
 *   message, eventType, revision, trigger}]}; a model adds type ("PROCESS_MODEL"), vertices [{id, symbolID,
 *   x, y, width, height, layerTypeID}], edges [{id, fromSymbolID, toSymbolID, type: "FLOW"}] and, for
 *   swimlanes, swimlaneSettings; a symbol adds variant ("ACTIVITY") and breakdowns [modelID].
 */
package se.pelrabex.extensions.store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;

public class MTRepository extends MTRepositoryHeader
{
	static final String FILE = "repository.json";

	long nextID = 1000;
	Map<String, String> properties = new TreeMap<>();
	MTColorScheme colorScheme;
	List<MTLanguage> languages = new ArrayList<>();
	List<MTAttributeType> attributeTypes = new ArrayList<>();
	List<MTLayerType> layerTypes = new ArrayList<>();
	List<MTTimestamp> timestamps = new ArrayList<>();
	List<Member> users = new ArrayList<>();
	List<MTGroup> groups = new ArrayList<>();
	List<MTRole> roles = new ArrayList<>();
	List<MTNotificationStore.Subscription> subscriptions = new ArrayList<>();
	List<MTPublication> publications = new ArrayList<>();
	List<MTNotificationStore.Notification> notifications = new ArrayList<>();
	List<MTWorkspace> workspaces = new ArrayList<>();
	transient MTServer server;
	transient File directory;
	transient long fileTime;
	private transient final Map<String, String> editLocks = new HashMap<>();

	/** A user of the repository with the privileges given to the user directly. */
	static class Member
	{
		String userName;
		Set<RepositoryPrivilege> privileges = EnumSet.noneOf(RepositoryPrivilege.class);
	}

	public List<MTWorkspace> findWorkspaces()
	{
		return new ArrayList<>(workspaces);
	}

	/** The number of models in all workspaces. */
	public int findModelCount()
	{
		return (int) workspaces.stream().flatMap(w -> w.models.stream()).map(m -> m.uuid).distinct().count();
	}

	public List<MTAttributeTypeHeader> findAttributeTypeHeaders()
	{
		return new ArrayList<>(attributeTypes);
	}

	public List<MTAttributeType> findAttributeTypes()
	{
		return new ArrayList<>(attributeTypes);
	}

	public List<MTUserHeader> findUserHeaders()
	{
		return userHeaders(users.stream().map(m -> m.userName).collect(Collectors.toList()));
	}

	public List<MTGroupHeader> findGroupHeaders()
	{
		return new ArrayList<>(groups);
	}

	public List<MTRole> findRoles()
	{
		return new ArrayList<>(roles);
	}

	public void addUser(MTUserHeader user)
	{
		member(user.getUserName());
	}

	/** Removes the user from the repository, its groups and its roles. */
	public void removeUser(MTUserHeader user)
	{
		users.removeIf(m -> m.userName.equals(user.getUserName()));
		groups.forEach(g -> g.users.remove(user.getUserName()));
		roles.forEach(r -> r.users.remove(user.getUserName()));
	}

	public MTGroup createGroup(String title)
	{
		MTGroup group = new MTGroup();
		group.id = nextID();
		group.title = title;
		group.repository = this;
		groups.add(group);
		return group;
	}

	public void removeGroup(MTGroupHeader group)
	{
		groups.removeIf(g -> g.id == group.getID());
	}

	public MTRole createRole(String title)
	{
		MTRole role = new MTRole();
		role.id = nextID();
		role.title = title;
		role.repository = this;
		roles.add(role);
		return role;
	}

	public void removeRole(MTRole role)
	{
		roles.removeIf(r -> r.id == role.getID());
	}

	/** A new language of the repository, added at once; it is written with the repository. */
	public MTLanguage createLanguage()
	{
		MTLanguage lang = new MTLanguage();
		lang.id = nextID();
		lang.repository = this;
		languages.add(lang);
		store().fireLanguageAdded(this, lang);
		return lang;
	}

	/** A new active workspace, added at once; it is written with the repository. */
	public MTWorkspace createWorkspace(String title)
	{
		MTWorkspace ws = new MTWorkspace();
		ws.id = nextID();
		ws.uuid = java.util.UUID.randomUUID().toString();
		ws.title = title;
		ws.creationDate = new Date();
		ws.attach(this);
		workspaces.add(ws);
		return ws;
	}

	/** A new timestamp; it joins the repository when saved. */
	public MTTimestamp createTimestamp(String uuid, String label)
	{
		MTTimestamp ts = new MTTimestamp();
		ts.id = nextID();
		ts.uuid = uuid;
		ts.label = label;
		ts.time = new Date();
		ts.repository = this;
		return ts;
	}

	/** Makes the repository use a copy of the server's colour scheme. */
	public void setColorScheme(MTColorSchemeHeader scheme)
	{
		MTColorScheme full = scheme.expand();
		colorScheme = new MTColorScheme(full.getTitle(), full.getColorSchemeData());
	}

	public MTExtensionDocument createExtensionDocument(String uuid, String href, String name, String provider,
			Date created, boolean isLeaf, byte[] iconData)
	{
		return new MTExtensionDocument(nextID(), uuid, href, name, provider, created, isLeaf, iconData);
	}

	public String getProperty(String key)
	{
		return properties.get(key);
	}

	/** Sets (or with null removes) a property and writes the repository. */
	public void setProperty(String key, String value)
	{
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		save();
	}

	/** Writes the repository to its data directory. */
	public synchronized void save()
	{
		server.checkConnection();
		try {
			File file = new File(directory, FILE);
			File tmp = new File(directory, FILE + ".tmp");
			Json.MAPPER.writeValue(tmp, this);
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			fileTime = file.lastModified();
		} catch (IOException ex) {
			throw new MTAccessException("Cannot write repository " + directory, ex);
		}
	}

	static MTRepository read(File directory)
	{
		File file = new File(directory, FILE);
		try {
			MTRepository repo = Json.MAPPER.readValue(file, MTRepository.class);
			repo.fileTime = file.lastModified();
			return repo;
		} catch (IOException ex) {
			throw new MTAccessException("Cannot read repository " + directory, ex);
		}
	}

	void attach(MTServer server, File directory)
	{
		this.server = server;
		this.directory = directory;
		languages.forEach(l -> l.repository = this);
		attributeTypes.forEach(a -> a.repository = this);
		layerTypes.forEach(l -> l.repository = this);
		timestamps.forEach(t -> t.repository = this);
		groups.forEach(g -> g.repository = this);
		roles.forEach(r -> r.repository = this);
		publications.forEach(p -> p.repository = this);
		workspaces.forEach(w -> w.attach(this));
	}

	MTStore store()
	{
		return server.store;
	}

	synchronized long nextID()
	{
		return nextID++;
	}

	MTLanguage getDefaultLanguage()
	{
		return languages.stream().filter(l -> l.defaultLanguage).findFirst().orElse(languages.isEmpty() ? null : languages.get(0));
	}

	/** The language content is shown in: the store's current one for the open repository, else the default. */
	MTLanguage getDisplayLanguage()
	{
		MTStore store = server == null ? null : server.store;
		if (store != null && store.getCurrentRepository() == this && store.getCurrentLanguage() != null) {
			return store.getCurrentLanguage();
		}
		return getDefaultLanguage();
	}

	Member member(String userName)
	{
		for (Member m : users) {
			if (m.userName.equals(userName)) {
				return m;
			}
		}
		Member m = new Member();
		m.userName = userName;
		users.add(m);
		return m;
	}

	boolean isAdmin(String userName)
	{
		MTUser user = server == null ? null : server.findUser(userName);
		return user != null && user.admin;
	}

	/** The user's privileges, given directly and by the user's roles. */
	Set<RepositoryPrivilege> getPrivileges(String userName)
	{
		Set<RepositoryPrivilege> result = new HashSet<>();
		users.stream().filter(m -> m.userName.equals(userName)).forEach(m -> result.addAll(m.privileges));
		roles.stream().filter(r -> r.users.contains(userName)).forEach(r -> result.addAll(r.privileges));
		return result;
	}

	List<MTUserHeader> userHeaders(List<String> names)
	{
		List<MTUserHeader> result = new ArrayList<>();
		for (String name : names) {
			MTUser user = server == null ? null : server.findUser(name);
			result.add(user != null ? user : new MTUserHeader(name, name));
		}
		return result;
	}

	/** Takes the edit locks of the objects for the user; false (and nothing taken) if another user holds one. */
	synchronized boolean lock(List<? extends MTDataObject> objects, String userName)
	{
		for (MTDataObject o : objects) {
			String holder = editLocks.get(o.uuid);
			if (holder != null && !holder.equals(userName)) {
				return false;
			}
		}
		objects.forEach(o -> editLocks.put(o.uuid, userName));
		return true;
	}

	synchronized void unlock(List<? extends MTDataObject> objects)
	{
		objects.forEach(o -> editLocks.remove(o.uuid));
	}
}
