/*
 * Builds the repository manager's Swing menu bar with File, Edit, Tools and Help menus. Most items
 * come from RepositoryActions, and the rest are local AbstractActions that open dialogs, launch an
 * external admin tool, open a web page or exit. Help action providers arrive through an OSGi
 * service binding that calls setHelpActionProviders. That update is moved onto the event dispatch
 * thread and, once createMenu has built the help menu, rebuilds it so provider items sit between
 * the fixed help entries and the license and about entries. The about action is only created while
 * the help menu is populated, so getAboutAction returns null until createMenu has run.
 */
package galvovan.repository.manager;

import galvovan.AppDocuments;
import galvovan.Application;
import galvovan.ApplicationProfileManager;
import galvovan.ShortcutsDialog;
import galvovan.about.AboutDialog;
import galvovan.about.LicenseInfoDialog;
import galvovan.language.Babel;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder;
import org.dynamicjava.osgi.service_binding_utils.ServiceFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.ui.HelpActionProvider;
import se.pelrabex.mt.gui.SupportDialog;
import se.pelrabex.mt.settings.ApplicationSettingsDialog;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class RepositoryMenu {

	private final ResourceBundle langBundle;
	private final RepositoryManager manager;
	private final RepositoryActions actions;
	/**
	 * Starts empty so the help menu can be built before any provider has been bound;
	 * setHelpProviders replaces it wholesale rather than adding to it.
	 */
	private Collection<HelpActionProvider> helpActionProviders = new ArrayList<>();
	/**
	 * Null until createMenu runs; setHelpProviders checks it to decide whether a rebuild is
	 * possible yet.
	 */
	private JMenu helpMenu;
	/**
	 * A new instance is created on every help menu rebuild, so getAboutAction returns the one
	 * currently shown in the menu.
	 */
	private Action aboutAction;

	public RepositoryMenu(RepositoryManager manager, RepositoryActions actions) {
		langBundle = Babel.getInstance().getLanguageBundle();
		this.manager = manager;
		this.actions = actions;

		// The binder calls setHelpActionProviders by its name string, so that string must be kept
		// in step with the method; because binding starts in the constructor, a callback can
		// arrive before createMenu, which setHelpProviders handles through the helpMenu null
		// check.
		OsgiServiceBinder serviceBinder = new OsgiServiceBinder(ExtensionFramework.getContext());
		serviceBinder.bind(this, "setHelpActionProviders", ServiceFilter.forInterface(HelpActionProvider.class.getName()));
	}

	public JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(langBundle.getString("galvovan.repository.viewer.menu.file"));
		fileMenu.add(actions.getAction(RepositoryActions.ActionID.OPEN_REPOSITORY));
		fileMenu.addSeparator();
		fileMenu.add(actions.getAction(RepositoryActions.ActionID.NEW_REPOSITORY));
		fileMenu.add(actions.getAction(RepositoryActions.ActionID.CREATE_FROM_EXPORT_FILE));
		// Folder items appear only when the profile enables the local folder view; the same check
		// guards the folder entries and their separator in the Edit menu.
		if (ApplicationProfileManager.instance().isLocalRepositoryFolderViewEnabled()) {
			fileMenu.add(actions.getAction(RepositoryActions.ActionID.NEW_FOLDER));
		}
		fileMenu.add(actions.getAction(RepositoryActions.ActionID.ADD_SERVER));
		fileMenu.addSeparator();
		fileMenu.add(createExitAction());
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu(langBundle.getString("galvovan.repository.viewer.menu.edit"));
		editMenu.add(actions.getAction(RepositoryActions.ActionID.RENAME_REPOSITORY));
		editMenu.add(actions.getAction(RepositoryActions.ActionID.REMOVE_REPOSITORIES));
		editMenu.addSeparator();
		if (ApplicationProfileManager.instance().isLocalRepositoryFolderViewEnabled()) {
			editMenu.add(actions.getAction(RepositoryActions.ActionID.RENAME_FOLDER));
			editMenu.add(actions.getAction(RepositoryActions.ActionID.REMOVE_FOLDER));
			editMenu.addSeparator();
		}
		editMenu.add(actions.getAction(RepositoryActions.ActionID.REMOVE_SERVER));
		editMenu.addSeparator();
		editMenu.add(actions.getAction(RepositoryActions.ActionID.WORKSPACES));
		menuBar.add(editMenu);

		JMenu toolsMenu = new JMenu(langBundle.getString("Tools"));
        // Records whether any local repository tool was added, so the separator before the admin
        // tool appears only when something sits above it.
        boolean added = false;
		if (ApplicationProfileManager.instance().isLocalRepositoryEnabled()) {
			if (ApplicationProfileManager.instance().isLocalRepositoryBackupEnabled()) {
                added = true;
				toolsMenu.add(actions.getAction(RepositoryActions.ActionID.BACKUP_REPOSITORIES));
			}
			if (ApplicationProfileManager.instance().isLocalRepositoryRestoreEnabled()) {
                added = true;
				toolsMenu.add(actions.getAction(RepositoryActions.ActionID.RESTORE_REPOSITORIES));
			}
			if (ApplicationProfileManager.instance().isLocalRepositoryRestoreDemoEnabled()) {
                added = true;
				toolsMenu.add(actions.getAction(RepositoryActions.ActionID.RESTORE_DEMO_REPOSITORY));
			}
		}
        Action adminToolAction = createAdminToolAction();
        if (added) {
            toolsMenu.addSeparator();
        }
        toolsMenu.add(adminToolAction);
        // The admin tool is always listed but enabled only on Windows or macOS, the two platforms
        // for which its action can locate a java executable.
        if (!Application.WINDOWS && !Application.MAC_OS_X) {
            adminToolAction.setEnabled(false);
        } else {
            adminToolAction.setEnabled(true);
        }
        toolsMenu.addSeparator();
        toolsMenu.add(createSettingsAction());
		menuBar.add(toolsMenu);

		// Stored in the field before populating so later provider updates rebuild this same menu
		// instance.
		helpMenu = new JMenu(langBundle.getString("galvovan.repository.viewer.menu.help"));
		populateHelpMenu();
		menuBar.add(helpMenu);

		return menuBar;
	}

	public void dispose() {
	}

	public Action getAboutAction() {
		return aboutAction;
	}

	/**
	 * The OSGi binder may call this off the Swing thread; the work runs directly on the event
	 * dispatch thread or is queued there with invokeLater, because it changes Swing components.
	 */
	public void setHelpActionProviders(HelpActionProvider[] services) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				setHelpProviders(Arrays.asList(services));
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}
    
	private Action createSettingsAction() {
		Action ret = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ApplicationSettingsDialog dialog = new ApplicationSettingsDialog(manager, true);
				dialog.setLocationRelativeTo(manager);
				dialog.setVisible(true);
			}
		};
		ret.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("Settings"));
		ret.putValue(Action.NAME, langBundle.getString("Settings..."));
		ret.putValue(Action.SMALL_ICON, createIcon("wrench.png"));
		return ret;

	}
	/**
	 * Starts the admin jar in a separate JVM, logging and giving up at the first missing piece:
	 * unsupported platform, missing java executable or missing jar.
	 */
	private Action createAdminToolAction() {
		Action ret = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Path javaPath = null;
					// Uses the running JVM's java.home: bin/java.exe on Windows, bin/java on
					// macOS; on any other platform the path stays null and the launch is
					// abandoned.
					if (Application.WINDOWS) {
						javaPath = Paths.get(System.getProperty("java.home"), "bin/java.exe");
					} else if (Application.MAC_OS_X) {
						javaPath = Paths.get(System.getProperty("java.home"), "bin/java");
					}
					if (javaPath == null) {
						Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE, "Failed to start admin tool, java not found");
						return;
					}
					if (!Files.exists(javaPath)) {
						Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE, "Failed to start admin tool, java not found: " + javaPath);
						return;
					}
					// The jar is looked up in this process's working directory, and the child is
					// started in that same directory so the bare file name passed after -jar
					// resolves.
					Path userDir = Paths.get(System.getProperty("user.dir"));
					Path adminTool = userDir.resolve("MTAdministrator.jar");
					if (!Files.exists(adminTool)) {
						Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE, "Failed to start admin tool, jar file not found in dir: " + userDir);
						return;
					}
					List<String> commands = getAdminToolCommands(javaPath, adminTool);

					Logger.getLogger(RepositoryMenu.class.getName()).log(Level.INFO, "Starting admin tool: " + commands);
					// inheritIO routes the child's output to this process's standard streams; the
					// process is not waited on, so the action returns right after start.
					ProcessBuilder pb = new ProcessBuilder(commands).directory(userDir.toFile()).inheritIO();
					pb.start();
				} catch (IOException ex) {
					Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE, "Failed to start admin tool", ex);
				}
			}

			// Assembles the command line, forwarding only the trust store type property. Example:
			// on Windows with javax.net.ssl.trustStoreType set to PKCS12 the list is the java.exe
			// path, -Djavax.net.ssl.trustStoreType=PKCS12, -jar, MTAdministrator.jar; without that
			// property the second entry is left out.
			private List<String> getAdminToolCommands(Path javaPath, Path adminTool) {
				List<String> commands = new ArrayList<>();
				commands.add(javaPath.toString());
				String trustStoreType = System.getProperty("javax.net.ssl.trustStoreType", null);
				if (trustStoreType != null) {
					commands.add(String.format("-Djavax.net.ssl.trustStoreType=%s", trustStoreType));
				}
				commands.add("-jar");
				commands.add(adminTool.getFileName().toString());
				return commands;
			}
		};
		ret.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("AdminTool"));
		ret.putValue(Action.NAME, langBundle.getString("AdminTool..."));
		ret.putValue(Action.SMALL_ICON, new HiDpiIcon(getClass().getResource("/icons/24x24/admin-tool.png")));
		return ret;

	}

	private Action createSupportInformationAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SupportDialog support = new SupportDialog(manager, false, langBundle);
				support.pack();
				support.setLocationRelativeTo(manager);
				support.setVisible(true);
			}
		};
		action.putValue(Action.NAME, langBundle.getString("repository.manager.help.menu.support"));
		action.putValue(Action.SMALL_ICON, createIcon("user_message.png"));
		return action;
	}

	private Action createAboutDialogAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog dialog = new AboutDialog(manager, true);
				dialog.setLocationRelativeTo(manager);
				dialog.setVisible(true);
			}
		};
		action.putValue(Action.NAME, langBundle.getString("galvovan.repository.viewer.menu.about"));
		action.putValue(Action.SMALL_ICON, createIcon("about.png"));
		return action;
	}

	private Action createLicenseAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LicenseInfoDialog dialog = new LicenseInfoDialog(manager, true);
				dialog.setLocationRelativeTo(manager);
				dialog.setVisible(true);
			}
		};
		action.putValue(Action.NAME, langBundle.getString("galvovan.repository.viewer.menu.licenseKey"));
		action.putValue(Action.SMALL_ICON, createIcon("key2.png"));
		return action;
	}

	private Action createShortcutsAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ShortcutsDialog dialog = new ShortcutsDialog(manager, true);
				dialog.setLocationRelativeTo(manager);
				dialog.setVisible(true);
			}
		};
		action.putValue(Action.NAME, langBundle.getString("ShortcutsDialog.title"));
		action.putValue(Action.SMALL_ICON, createIcon("keyboard_key_a.png"));
		return action;
	}

	private Action createAcademyAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The page address comes from the language bundle; a malformed address or a
					// failure to open the browser is only logged as a warning.
					Desktop.getDesktop().browse(new URI(langBundle.getString("Academy.URL")));
				} catch (URISyntaxException | IOException t) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, null, t);
				}
			}
		};
		action.putValue(Action.NAME, langBundle.getString("Academy.title"));
		action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:24/academy.png")));
		return action;
	}
    
	private Action createExitAction() {
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manager.exit();
			}
		};
		String title = langBundle.getString("galvovan.repository.viewer.menu.exit");
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		action.putValue(Action.SMALL_ICON, createIcon("door_exit.png"));
		return action;
	}

	/**
	 * Resolves icons through the icon: URL scheme under the t24 prefix; the URL constructor needs
	 * a handler for that scheme, and if it throws, null is returned and the action simply has no
	 * icon.
	 */
	private Icon createIcon(String name) {
		try {
			return new HiDpiIcon(new URL("icon:t24/" + name));
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	/**
	 * Stores the new provider list; if the menu is not built yet, nothing else happens and
	 * createMenu picks the list up later.
	 */
	private void setHelpProviders(Collection<HelpActionProvider> services) {
		helpActionProviders = services;
		if (helpMenu != null) {
			populateHelpMenu();
		}
	}

	/**
	 * Clears and rebuilds everything so repeated provider updates never duplicate entries. Order:
	 * fixed guide, shortcuts, academy, support and requirements items, a separator, provider items
	 * followed by a separator only when there are any, then license and about.
	 */
	private void populateHelpMenu() {
		helpMenu.removeAll();
		helpMenu.add(AppDocuments.AppDocType.USER_GUIDE.getAction());
		helpMenu.add(createShortcutsAction());
		helpMenu.add(createAcademyAction());
		helpMenu.add(createSupportInformationAction());
		helpMenu.add(AppDocuments.AppDocType.SYSTEM_REQUIREMENTS.getAction());
		helpMenu.addSeparator();

		List<JMenuItem> otherItems = new ArrayList<>();
		for (HelpActionProvider provider : helpActionProviders) {
			// Collects items from every provider first, in provider order, so the trailing
			// separator can depend on whether the combined list is empty.
			otherItems.addAll(provider.getHelpItems());
		}
		if (!otherItems.isEmpty()) {
			for (JMenuItem item : otherItems) {
				helpMenu.add(item);
			}
			helpMenu.addSeparator();
		}
		helpMenu.add(createLicenseAction());
		helpMenu.add(aboutAction = createAboutDialogAction());
	}
}
