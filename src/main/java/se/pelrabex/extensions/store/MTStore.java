/*
 * The repository store: the open repository (with its current workspace and content language), the
 * server it belongs to and the listeners on it. The local server keeps its repositories in the repos
 * folder (system property 2c8.appdata.repos), its users in <settings>/local-server.json and its colour
 * schemes in <settings>/color profiles (settings folder: 2c8.appdata.settings); its default user is the
 * operating system's user, an administrator.
 */
package se.pelrabex.extensions.store;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

public class MTStore
{
	private final String localUserName = System.getProperty("user.name", "user");
	private final MTModelStore modelStore = new MTModelStore();
	private final MTSymbolStore symbolStore = new MTSymbolStore();
	private final MTNotificationStore notificationStore = new MTNotificationStore(this);
	private final List<MTRepositoryStateListener> stateListeners = new CopyOnWriteArrayList<>();
	private final List<MTLanguageListener> languageListeners = new CopyOnWriteArrayList<>();
	private MTServer localServer;
	private MTRepositoryConnection connection;
	private MTRepository repository;
	private MTWorkspace workspace;
	private MTLanguage language;

	public synchronized MTServer getLocalServer()
	{
		if (localServer == null) {
			String home = System.getProperty("user.home");
			File settings = new File(System.getProperty("2c8.appdata.settings", home + "/.2c8/settings"));
			File repos = new File(System.getProperty("2c8.appdata.repos", home + "/.2c8/repos"));
			localServer = new MTServer(this, repos, new File(settings, "local-server.json"), new File(settings, "color profiles"), localUserName);
		}
		return localServer;
	}

	/** The server of the open repository; the local server while no server repository is open. */
	public MTServer getServer()
	{
		MTRepository repo = repository;
		return repo != null ? repo.server : getLocalServer();
	}

	/** The connection to the repository server, or null when working locally. */
	public MTServerConnection getServerConnection()
	{
		return getServer().getServerConnection();
	}

	public MTUser getCurrentUser()
	{
		MTServerConnection conn = getServerConnection();
		return getServer().findUser(conn != null ? conn.getUserName() : localUserName);
	}

	public MTRepositoryConnection getRepositoryConnection()
	{
		return connection;
	}

	public MTRepository getCurrentRepository()
	{
		return repository;
	}

	public MTWorkspace getCurrentWorkspace()
	{
		return workspace;
	}

	public void setCurrentWorkspace(MTWorkspace workspace)
	{
		this.workspace = workspace;
	}

	public MTLanguage getCurrentLanguage()
	{
		return language;
	}

	/** Switches the content language and tells the language listeners. */
	public void setCurrentLanguage(MTLanguage language)
	{
		MTLanguage old = this.language;
		this.language = language;
		if (!language.equals(old)) {
			languageListeners.forEach(l -> l.languageChanged(old, language));
		}
	}

	/** The languages of the open repository (empty while none is open). */
	public List<MTLanguage> getCurrentLanguages()
	{
		MTRepository repo = repository;
		return repo == null ? new ArrayList<>() : new ArrayList<>(repo.languages);
	}

	public MTModelStore getModelStore()
	{
		return modelStore;
	}

	public MTSymbolStore getSymbolStore()
	{
		return symbolStore;
	}

	public MTNotificationStore getNotificationStore()
	{
		return notificationStore;
	}

	public void addRepositoryStateListener(MTRepositoryStateListener l)
	{
		stateListeners.add(l);
	}

	public void removeRepositoryStateListener(MTRepositoryStateListener l)
	{
		stateListeners.remove(l);
	}

	public void addLanguageListener(MTLanguageListener l)
	{
		languageListeners.add(l);
	}

	public void removeLanguageListener(MTLanguageListener l)
	{
		languageListeners.remove(l);
	}

	/**
	 * Makes the connection's repository the open one (closing any other), with its default (else first
	 * active) workspace and its default language. Called by MTRepositoryConnection.open().
	 */
	public synchronized void open(MTRepositoryConnection conn)
	{
		if (connection != null) {
			close(connection);
		}
		MTRepository repo = conn.getRepository();
		MTWorkspace ws = repo.workspaces.stream().filter(w -> w.defaultWorkspace).findFirst()
				.orElse(repo.workspaces.stream().filter(w -> w.active).findFirst().orElse(null));
		connection = conn;
		repository = repo;
		workspace = ws;
		language = repo.getDefaultLanguage();
		stateListeners.forEach(l -> l.repositoryOpened(repo, ws));
	}

	/** Closes the connection's repository if it is the open one. Called by MTRepositoryConnection.close(). */
	public synchronized void close(MTRepositoryConnection conn)
	{
		if (connection == null || !connection.equals(conn)) {
			return;
		}
		MTRepository repo = repository;
		MTWorkspace ws = workspace;
		stateListeners.forEach(l -> l.repositoryClosing(repo, ws));
		connection = null;
		repository = null;
		workspace = null;
		language = null;
	}

	void fireLanguageAdded(MTRepository repo, MTLanguage lang)
	{
		if (repo == repository) {
			languageListeners.forEach(l -> l.languageAdded(lang));
		}
	}

	void fireLanguageEdited(MTRepository repo, MTLanguage lang)
	{
		if (repo == repository) {
			languageListeners.forEach(l -> l.languageEdited(lang));
		}
	}
}
