/*
 * A server: its users, its colour schemes and the repositories under its repositories folder (each a
 * data directory holding repository.json, possibly in sub-folders). The server's users are kept as
 * {"users": [{userName, fullName, admin}]} in its server file; colour schemes as "<title>.clr" files in
 * its colour profiles folder. The local server is one such server (see MTStore.getLocalServer()); a
 * server folder is laid out as <root>/server.json, <root>/repositories/, <root>/color profiles/.
 */
package se.pelrabex.extensions.store;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.extensions.store.connection.MTServerConnection;

public class MTServer
{
	private static final String COLOR_SUFFIX = ".clr";
	private static final Random RANDOM = new Random();

	final transient MTStore store;
	private final File repositoriesFolder;
	private final File serverFile;
	private final File colorProfilesFolder;
	private final String defaultAdmin;
	private Data data;
	private final Map<File, MTRepository> loaded = new HashMap<>();

	private static class Data
	{
		List<MTUser> users = new ArrayList<>();
	}

	/**
	 * A server whose users are in serverFile and repositories under repositoriesFolder. A user named
	 * defaultAdmin (if not null) is added as an administrator when missing.
	 */
	public MTServer(MTStore store, File repositoriesFolder, File serverFile, File colorProfilesFolder, String defaultAdmin)
	{
		this.store = store;
		this.repositoriesFolder = repositoriesFolder;
		this.serverFile = serverFile;
		this.colorProfilesFolder = colorProfilesFolder;
		this.defaultAdmin = defaultAdmin;
	}

	public File getRepositoriesFolder()
	{
		return repositoriesFolder;
	}

	/** The connection to this server; null for the local server. */
	public MTServerConnection getServerConnection()
	{
		return null;
	}

	/** Throws MTConnectionLostException when the server cannot be reached; the local server always can. */
	protected void checkConnection()
	{
	}

	/** All users of the server, complete. */
	public List<MTUser> findUsers(boolean complete)
	{
		checkConnection();
		return new ArrayList<>(data().users);
	}

	public MTUser findUser(String userName)
	{
		return data().users.stream().filter(u -> u.userName.equals(userName)).findFirst().orElse(null);
	}

	/** Writes the server's users. */
	public synchronized void save()
	{
		checkConnection();
		try {
			serverFile.getParentFile().mkdirs();
			Json.MAPPER.writeValue(serverFile, data());
		} catch (IOException ex) {
			throw new MTAccessException("Cannot write " + serverFile, ex);
		}
	}

	/** All repositories of the server, in its repositories folder and its sub-folders. */
	public List<MTRepository> findRepositories()
	{
		checkConnection();
		List<MTRepository> result = new ArrayList<>();
		collect(repositoriesFolder, result);
		return result;
	}

	public List<MTColorSchemeHeader> findColorSchemes()
	{
		File[] files = colorProfilesFolder.listFiles((dir, name) -> name.endsWith(COLOR_SUFFIX));
		List<MTColorSchemeHeader> result = new ArrayList<>();
		for (File f : files == null ? new File[0] : files) {
			result.add(new MTColorSchemeHeader(f.getName().substring(0, f.getName().length() - COLOR_SUFFIX.length()), f));
		}
		return result;
	}

	public MTColorSchemeHeader findColorScheme(String title)
	{
		return findColorSchemes().stream().filter(c -> c.getTitle().equals(title)).findFirst().orElse(null);
	}

	/** The repository in the data directory, read once and again only when its file changed on disk. */
	public synchronized MTRepository loadRepository(File directory)
	{
		checkConnection();
		File dir = directory.getAbsoluteFile();
		MTRepository repo = loaded.get(dir);
		if (repo == null || repo.fileTime != new File(dir, MTRepository.FILE).lastModified()) {
			repo = MTRepository.read(dir);
			repo.title = dir.getName();
			repo.attach(this, dir);
			loaded.put(dir, repo);
			if (repo.colorScheme != null && findColorScheme(repo.colorScheme.getTitle()) == null) {
				writeColorScheme(repo.colorScheme);
			}
		}
		return repo;
	}

	/**
	 * Creates a repository in a new data directory: a copy of the template (a repository.json, in which
	 * "${localUser}" stands for the default user) or, without one, an empty repository with an English
	 * default language and one workspace. Either way it gets a new ID and UUID and the directory's name as title.
	 */
	public synchronized MTRepository createRepository(File directory, URL template)
	{
		if (directory.exists()) {
			throw new MTAccessException("Already exists: " + directory);
		}
		MTRepository repo;
		try {
			if (template != null) {
				String text;
				try (InputStream in = template.openStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				repo = Json.MAPPER.readValue(text.replace("${localUser}", defaultAdmin == null ? "" : defaultAdmin), MTRepository.class);
			} else {
				repo = emptyRepository();
			}
		} catch (IOException ex) {
			throw new MTAccessException("Cannot read " + template, ex);
		}
		repo.id = RANDOM.nextLong() & Long.MAX_VALUE;
		repo.uuid = UUID.randomUUID().toString();
		repo.title = directory.getName();
		directory.mkdirs();
		repo.attach(this, directory.getAbsoluteFile());
		repo.save();
		return loadRepository(directory);
	}

	/** Moves a repository's data directory to a new name in the same folder; the title follows. */
	public synchronized File renameRepository(File directory, String name)
	{
		File target = new File(directory.getParentFile(), name);
		if (target.exists() || !directory.renameTo(target)) {
			throw new MTAccessException("Cannot rename " + directory + " to " + name);
		}
		loaded.remove(directory.getAbsoluteFile());
		MTRepository repo = loadRepository(target);
		repo.title = name;
		repo.save();
		return target;
	}

	/** Deletes a repository's data directory. */
	public synchronized void removeRepository(File directory)
	{
		loaded.remove(directory.getAbsoluteFile());
		try (Stream<Path> paths = Files.walk(directory.toPath())) {
			for (Path p : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(p);
			}
		} catch (IOException ex) {
			throw new MTAccessException("Cannot remove " + directory, ex);
		}
	}

	private MTRepository emptyRepository()
	{
		MTRepository repo = new MTRepository();
		MTLanguage lang = new MTLanguage();
		lang.id = repo.nextID();
		lang.title = "English";
		lang.locale = MTLocale.FLAG_GREAT_BRITAIN;
		lang.defaultLanguage = true;
		repo.languages.add(lang);
		MTWorkspace ws = new MTWorkspace();
		ws.id = repo.nextID();
		ws.uuid = UUID.randomUUID().toString();
		ws.title = "Default";
		ws.defaultWorkspace = true;
		ws.creationDate = new Date();
		repo.workspaces.add(ws);
		return repo;
	}

	private void collect(File folder, List<MTRepository> result)
	{
		File[] children = folder.listFiles(File::isDirectory);
		for (File child : children == null ? new File[0] : children) {
			if (new File(child, MTRepository.FILE).isFile()) {
				try {
					result.add(loadRepository(child));
				} catch (MTAccessException ex) {
					Logger.getLogger(MTServer.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				collect(child, result);
			}
		}
	}

	private void writeColorScheme(MTColorScheme scheme)
	{
		try {
			colorProfilesFolder.mkdirs();
			Files.write(new File(colorProfilesFolder, scheme.getTitle() + COLOR_SUFFIX).toPath(),
					scheme.getColorSchemeData().getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			Logger.getLogger(MTServer.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private synchronized Data data()
	{
		if (data == null) {
			try {
				data = serverFile.isFile() ? Json.MAPPER.readValue(serverFile, Data.class) : new Data();
			} catch (IOException ex) {
				throw new MTAccessException("Cannot read " + serverFile, ex);
			}
			data.users.forEach(u -> u.server = this);
			if (defaultAdmin != null && findUser(defaultAdmin) == null) {
				MTUser admin = new MTUser(defaultAdmin, defaultAdmin, true);
				admin.server = this;
				data.users.add(admin);
				save();
			}
		}
		return data;
	}
}
