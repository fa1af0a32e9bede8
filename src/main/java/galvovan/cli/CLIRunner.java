/*
 * The command line of the program: "--name value" options and "--flag"s (by name without dashes, a flag
 * mapping to null, as PeriodicPublishConfiguration.asParameterMap() has them), the repository and
 * workspace they name, and what they run; CLIShell and CLIBinder stand for the main window meanwhile.
 */
package galvovan.cli;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.actions.CommandLineTask;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.server.FolderServer;

public final class CLIRunner
{
	private CLIRunner()
	{
	}

	/** Runs the command line, then closes the repository and stops the framework; returns the exit code. */
	public static int run(String[] args)
	{
		Map<String, String> options = parse(args);
		MTStore store = ExtensionFramework.getStore();
		ExtensionFramework.register(Shell.class, new CLIShell(store));
		ExtensionFramework.register(Binder.class, new CLIBinder());
		MTRepositoryConnection connection = null;
		try {
			if (options.containsKey("config")) {
				options = parse(PublishCommandLine.readConfig(new File(options.get("config"))));
			}
			connection = openRepository(store, options);
			if (connection == null) {
				return 1;
			}
			String title = options.get("workspace");
			if (title != null) {
				MTWorkspace ws = store.getCurrentRepository().findWorkspaces().stream()
						.filter(w -> title.equals(w.getTitle())).findFirst().orElse(null);
				if (ws == null) {
					System.err.println("Workspace not found: " + title);
					return 1;
				}
				store.setCurrentWorkspace(ws);
			}
			if (options.containsKey("task")) {
				return runTask(options.get("task"), options);
			}
			if (options.containsKey("publish-profile") && options.containsKey("export")) {
				PublishCommandLine.publish(options);
				return 0;
			}
			System.err.println("Nothing to run: give --task <id>.");
			return 2;
		} catch (Exception ex) {
			Logger.getLogger(CLIRunner.class.getName()).log(Level.SEVERE, null, ex);
			return 1;
		} finally {
			if (connection != null) {
				connection.close();
			}
			ExtensionFramework.stop();
		}
	}

	/** "--name value", or "--name" alone (null) when no value follows. */
	static Map<String, String> parse(String[] args)
	{
		Map<String, String> options = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("--")) {
				String name = args[i].substring(2);
				options.put(name, i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : null);
			}
		}
		return options;
	}

	/**
	 * Opens the repository that "--repository" names: on the server of "--remote --host --web-port --ssl
	 * --username --password", else a path under the local repos folder; null if there is none.
	 */
	private static MTRepositoryConnection openRepository(MTStore store, Map<String, String> options)
	{
		String name = options.get("repository");
		if (options.containsKey("remote")) {
			MTServerConnection server = new MTServerConnection(options.get("host"), Integer.parseInt(options.get("web-port")),
					Boolean.parseBoolean(options.get("ssl")), options.get("username"), options.get("password"));
			MTRepositoryConnection connection = FolderServer.connect(store, server).findConnections().stream()
					.filter(c -> c.getName().equals(name)).findFirst().orElse(null);
			if (connection == null) {
				System.err.println("Repository not found: " + name);
				return null;
			}
			connection.open();
			return connection;
		}
		File directory = new File(store.getLocalServer().getRepositoriesFolder(), String.valueOf(name));
		if (name == null || !MTLocalRepositoryConnection.isRepository(directory)) {
			System.err.println("Repository not found: " + name);
			return null;
		}
		MTRepositoryConnection connection = new MTLocalRepositoryConnection(store, directory);
		connection.open();
		return connection;
	}

	private static int runTask(String id, Map<String, String> options)
	{
		for (CommandLineTask task : ExtensionFramework.getServices(CommandLineTask.class)) {
			if (task.getId().equals(id)) {
				task.run(new CommandLineTask.CommandLine(options));
				return 0;
			}
		}
		System.err.println("Unknown task: " + id);
		return 1;
	}
}
