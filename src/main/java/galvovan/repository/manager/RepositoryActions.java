/*
 * Creates one Swing Action per ActionID and runs each against the repository manager's selection.
 * All actions start disabled; update reads the selection and sets each action's enabled state.
 * perform relies on those states, for example taking the first selected repository only when
 * update allowed exactly one. File changes go through the LocalRepositorySourceModel or Files,
 * then the model is reloaded and the new item selected; askName is shared by every action that
 * names a repository or folder.
 */
package galvovan.repository.manager;

import galvovan.Application;
import galvovan.ApplicationProfileManager;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The actions of the repository manager, by {@link ActionID}.
 */
public class RepositoryActions {

    /**
     * Each constant holds the resource key of its action name and the icon file name that
     * createIcon appends to icon:t24/.
     */
    public enum ActionID {
        OPEN_REPOSITORY("RepositoryActions.open", "folder_into.png"),
        NEW_REPOSITORY("RepositoryActions.newRepository", "data_add.png"),
        NEW_FOLDER("RepositoryActions.newFolder", "folder_add.png"),
        CREATE_FROM_EXPORT_FILE("RepositoryActions.createFromExportFile", "data_new.png"),
        RENAME_REPOSITORY("RepositoryActions.renameRepository", "data_edit.png"),
        REMOVE_REPOSITORIES("RepositoryActions.removeRepositories", "data_delete.png"),
        RENAME_FOLDER("RepositoryActions.renameFolder", "folder_edit.png"),
        REMOVE_FOLDER("RepositoryActions.removeFolder", "folder_delete.png"),
        WORKSPACES("RepositoryActions.workspaces", "elements_tree.png"),
        BACKUP_REPOSITORIES("RepositoryActions.backup", "data_out.png"),
        RESTORE_REPOSITORIES("RepositoryActions.restore", "data_into.png"),
        RESTORE_DEMO_REPOSITORY("RepositoryActions.restoreDemo", "data_star.png"),
        ADD_SERVER("RepositoryActions.addServer", "server_add.png"),
        REMOVE_SERVER("RepositoryActions.removeServer", "server_delete.png");

        private final String nameKey;
        private final String icon;

        private ActionID(String nameKey, String icon) {
            this.nameKey = nameKey;
            this.icon = icon;
        }
    }

    /** The name of the demo repository that RESTORE_DEMO_REPOSITORY creates in the repos folder. */
    public static final String DEMO_NAME = "Demo";

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final RepositoryManager manager;
    /**
     * EnumMap holding one Action per ActionID, filled in the constructor.
     */
    private final Map<ActionID, Action> actions = new EnumMap<>(ActionID.class);

    public RepositoryActions(RepositoryManager manager) {
        this.manager = manager;
        for (ActionID id : ActionID.values()) {
            // Each action calls perform with its own id, so one switch handles all of them.
            Action action = new AbstractAction(langBundle.getString(id.nameKey), createIcon(id.icon)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    perform(id);
                }
            };
            // Disabled until update runs, since the selection is not known yet.
            action.setEnabled(false);
            actions.put(id, action);
        }
        setAccelerator(ActionID.OPEN_REPOSITORY, "ctrl O");
        setAccelerator(ActionID.NEW_REPOSITORY, "ctrl N");
        // F2 and DELETE are each bound twice; update never enables both actions of a pair, as the
        // folder ones need a single File selected and the repository ones need every selected item
        // to be a repository.
        setAccelerator(ActionID.RENAME_REPOSITORY, "F2");
        setAccelerator(ActionID.RENAME_FOLDER, "F2");
        setAccelerator(ActionID.REMOVE_REPOSITORIES, "DELETE");
        setAccelerator(ActionID.REMOVE_FOLDER, "DELETE");
    }

    public Action getAction(ActionID id) {
        return actions.get(id);
    }

    /**
     * Enables each action that applies to the selection of the manager.
     */
    public void update() {
        List<Object> selection = manager.getSelection();
        List<MTLocalRepositoryConnection> repositories = selectedRepositories();
        // onlyRepositories is false for an empty or mixed selection; a repository and a folder
        // give 1 repository among 2 items.
        boolean one = selection.size() == 1;
        boolean onlyRepositories = !selection.isEmpty() && repositories.size() == selection.size();
        // open is true when the store's current connection equals one of the selected
        // repositories; renaming and removing are then off.
        boolean open = repositories.contains(store().getRepositoryConnection());
        boolean folder = one && selection.get(0) instanceof File;
        boolean folderView = ApplicationProfileManager.instance().isLocalRepositoryFolderViewEnabled();
        actions.get(ActionID.OPEN_REPOSITORY).setEnabled(one && onlyRepositories);
        // Creating, backup, restore and adding a server need no selection and are always on;
        // NEW_FOLDER depends on the folder view setting.
        actions.get(ActionID.NEW_REPOSITORY).setEnabled(true);
        actions.get(ActionID.NEW_FOLDER).setEnabled(folderView);
        actions.get(ActionID.CREATE_FROM_EXPORT_FILE).setEnabled(true);
        actions.get(ActionID.RENAME_REPOSITORY).setEnabled(one && onlyRepositories && !open);
        actions.get(ActionID.REMOVE_REPOSITORIES).setEnabled(onlyRepositories && !open);
        actions.get(ActionID.RENAME_FOLDER).setEnabled(folder);
        actions.get(ActionID.REMOVE_FOLDER).setEnabled(folder);
        actions.get(ActionID.WORKSPACES).setEnabled(one && onlyRepositories);
        actions.get(ActionID.BACKUP_REPOSITORIES).setEnabled(true);
        actions.get(ActionID.RESTORE_REPOSITORIES).setEnabled(true);
        actions.get(ActionID.RESTORE_DEMO_REPOSITORY).setEnabled(true);
        actions.get(ActionID.ADD_SERVER).setEnabled(true);
        // Server removal depends on the selected server, not on the repository selection.
        actions.get(ActionID.REMOVE_SERVER).setEnabled(manager.getSelectedServer() != null);
    }

    private void perform(ActionID id) {
        LocalRepositorySourceModel model = manager.getSourceModel();
        List<MTLocalRepositoryConnection> repositories = selectedRepositories();
        // Only IOException and RuntimeException are caught, and both are shown through
        // ExceptionHandler.
        try {
            switch (id) {
                case OPEN_REPOSITORY:
                    // get(0) relies on update enabling this action only when exactly one
                    // repository is selected; RENAME_REPOSITORY and WORKSPACES rely on the same.
                    Application.openRepository(repositories.get(0));
                    break;
                case NEW_REPOSITORY: {
                    String name = askName(id, "RepositoryActions.repositoryName", targetFolder(), null);
                    if (name != null) {
                        // The returned connection is selected after createRepository has reloaded
                        // the tree.
                        manager.select(model.createRepository(targetFolder(), name, null));
                    }
                    break;
                }
                case NEW_FOLDER: {
                    String name = askName(id, "RepositoryActions.folderName", targetFolder(), null);
                    if (name != null) {
                        File folder = new File(targetFolder(), name);
                        // askName has checked that the name is free, so this creates one new
                        // directory; reload must come before select so the new node exists.
                        Files.createDirectory(folder.toPath());
                        model.reload();
                        manager.select(folder);
                    }
                    break;
                }
                case CREATE_FROM_EXPORT_FILE:
                    createFromExportFile(model);
                    break;
                case RENAME_REPOSITORY: {
                    MTLocalRepositoryConnection connection = repositories.get(0);
                    // Free names are checked in the folder that getFolder returns, and the current
                    // name is offered; keeping it unchanged cancels.
                    String name = askName(id, "RepositoryActions.repositoryName", connection.getFolder(), connection.getName());
                    if (name != null) {
                        model.renameRepository(connection, name);
                    }
                    break;
                }
                case REMOVE_REPOSITORIES: {
                    // Names are joined for the confirmation, so Sales and Demo give "Sales, Demo";
                    // each repository is then removed with its own reload and event.
                    String names = repositories.stream().map(MTLocalRepositoryConnection::getName).collect(Collectors.joining(", "));
                    if (JOptionPane.showConfirmDialog(manager, String.format(langBundle.getString("RepositoryActions.removeRepositories.confirm"), names),
                            title(id), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        for (MTLocalRepositoryConnection connection : repositories) {
                            model.removeRepository(connection);
                        }
                    }
                    break;
                }
                case RENAME_FOLDER: {
                    File folder = (File) manager.getSelection().get(0);
                    String name = askName(id, "RepositoryActions.folderName", folder.getParentFile(), folder.getName());
                    if (name != null) {
                        // Files.move returns the target path, a sibling with the new name, which
                        // is selected after the reload.
                        File renamed = Files.move(folder.toPath(), folder.toPath().resolveSibling(name)).toFile();
                        model.reload();
                        manager.select(renamed);
                    }
                    break;
                }
                case REMOVE_FOLDER: {
                    File folder = (File) manager.getSelection().get(0);
                    String[] content = folder.list();
                    // Only an empty folder is deleted; a folder with entries just gets a message.
                    if (content != null && content.length > 0) {
                        JOptionPane.showMessageDialog(manager, String.format(langBundle.getString("RepositoryActions.folderNotEmpty"), folder.getName()),
                                title(id), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // Files.delete throws if the folder gained entries meanwhile, and the
                        // IOException reaches ExceptionHandler.
                        Files.delete(folder.toPath());
                        model.reload();
                    }
                    break;
                }
                case WORKSPACES:
                    WorkspacesDialog.showDialog(manager, repositories.get(0));
                    break;
                case BACKUP_REPOSITORIES:
                    // Backs up every repository of the model, not just the selected ones.
                    BackupDialog.showBackupDialog(manager, model.getRepositories());
                    break;
                case RESTORE_REPOSITORIES: {
                    File folder = model.getRepositoriesFolder();
                    String[] names = folder.list();
                    // The names of every entry in the repos folder go in as a mutable list, empty
                    // when the folder cannot be listed.
                    RestoreDialog.showRestoreDialog(manager, model, folder.getPath(),
                            names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names)));
                    break;
                }
                case ADD_SERVER:
                    manager.getServerModel().login(manager, null);
                    break;
                case REMOVE_SERVER:
                    manager.getServerModel().removeConnection(manager.getSelectedServer());
                    break;
                case RESTORE_DEMO_REPOSITORY:
                    restoreDemo(model);
                    break;
            }
        } catch (IOException | RuntimeException ex) {
            ExceptionHandler.show(ex);
        }
    }

    /**
     * Creates a repository of the name asked and fills it from the export file chosen, in the
     * background with its steps shown in the manager's progress bar.
     */
    private void createFromExportFile(LocalRepositorySourceModel model) {
        // The file is chosen and validated before a name is asked, and the empty repository exists
        // and is selected before the import thread fills it.
        AutoImporter importer = new AutoImporter(manager.getProgressBar());
        if (!importer.selectExportFile(manager)) {
            return;
        }
        AutoImporter.ValidationResult result = importer.validateExportFile();
        if (result != AutoImporter.ValidationResult.OK) {
            // Choosing no file ends silently; NEWER_VERSION gets its own warning, and any other
            // failure gets the not-an-export-file warning.
            if (result != AutoImporter.ValidationResult.NO_FILE_SELECTED) {
                JOptionPane.showMessageDialog(manager, langBundle.getString(result == AutoImporter.ValidationResult.NEWER_VERSION
                        ? "RepositoryActions.newerExportFile" : "RepositoryActions.notAnExportFile"),
                        title(ActionID.CREATE_FROM_EXPORT_FILE), JOptionPane.WARNING_MESSAGE);
            }
            return;
        }
        File folder = targetFolder();
        String name = askName(ActionID.CREATE_FROM_EXPORT_FILE, "RepositoryActions.repositoryName", folder, null);
        if (name == null) {
            return;
        }
        MTLocalRepositoryConnection connection = model.createRepository(folder, name, null);
        manager.select(connection);
        // The import runs off the event thread, and the importer reports its progress to the
        // manager's progress bar.
        new Thread(() -> importer.startImport(connection), "Create from export file").start();
    }

    /**
     * Creates the demo repository in the repos folder; an existing one is replaced after a yes.
     */
    private void restoreDemo(LocalRepositorySourceModel model) {
        File folder = model.getRepositoriesFolder();
        File existing = new File(folder, DEMO_NAME);
        // A plain file or folder named Demo is left alone with a message; only a repository of
        // that name may be replaced.
        if (existing.exists()) {
            if (!MTLocalRepositoryConnection.isRepository(existing)) {
                JOptionPane.showMessageDialog(manager, String.format(langBundle.getString("RepositoryActions.nameTaken"), DEMO_NAME),
                        title(ActionID.RESTORE_DEMO_REPOSITORY), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(manager, String.format(langBundle.getString("A_repository_with_the_name_x_already_exists"), DEMO_NAME),
                    langBundle.getString("Overwrite_existing_repository?"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // A connection is built for the existing folder so removeRepository can delete it and
            // notify listeners before the template is written.
            model.removeRepository(new MTLocalRepositoryConnection(store(), existing));
        }
        // The absolute resource path is resolved through MTStore's class.
        manager.select(model.createRepository(folder, DEMO_NAME, MTStore.class.getResource("/demo/repository.json")));
    }

    /**
     * Asks for a name in the folder until one is given that is free there; null when cancelled,
     * empty or unchanged.
     */
    private String askName(ActionID id, String messageKey, File folder, String current) {
        // The dialog is first prefilled with current, and after an error with the last rejected
        // name.
        String name = current;
        while (true) {
            name = (String) JOptionPane.showInputDialog(manager, langBundle.getString(messageKey), title(id),
                    JOptionPane.QUESTION_MESSAGE, null, null, name);
            // Compared trimmed, so for current Sales an entry of " Sales " counts as unchanged and
            // returns null.
            if (name == null || name.trim().isEmpty() || name.trim().equals(current)) {
                return null;
            }
            name = name.trim();
            String error = null;
            // Separators and the dot names are refused so the name stays a single entry inside
            // folder; a/b is rejected and offered again for editing.
            if (name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
                error = "RepositoryActions.invalidName";
            } else if (new File(folder, name).exists()) {
                error = "RepositoryActions.nameTaken";
            }
            if (error == null) {
                return name;
            }
            JOptionPane.showMessageDialog(manager, String.format(langBundle.getString(error), name), title(id), JOptionPane.WARNING_MESSAGE);
        }
    }

    /** The selected folder, else the folder of the selected repository, else the repos folder. */
    private File targetFolder() {
        List<Object> selection = manager.getSelection();
        // An empty selection or several items also fall through to the repos folder.
        if (selection.size() == 1 && selection.get(0) instanceof File) {
            return (File) selection.get(0);
        }
        if (selection.size() == 1 && selection.get(0) instanceof MTLocalRepositoryConnection) {
            return ((MTLocalRepositoryConnection) selection.get(0)).getFolder();
        }
        return manager.getSourceModel().getRepositoriesFolder();
    }

    /**
     * Keeps the repository items of the selection in their order and drops folders and anything
     * else.
     */
    private List<MTLocalRepositoryConnection> selectedRepositories() {
        List<MTLocalRepositoryConnection> result = new ArrayList<>();
        for (Object o : manager.getSelection()) {
            if (o instanceof MTLocalRepositoryConnection) {
                result.add((MTLocalRepositoryConnection) o);
            }
        }
        return result;
    }

    private String title(ActionID id) {
        // Drops any ellipsis from the action name, so "New folder..." becomes "New folder".
        return langBundle.getString(id.nameKey).replace("...", "");
    }

    private void setAccelerator(ActionID id, String key) {
        actions.get(id).putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key));
    }

    private static MTStore store() {
        return ExtensionFramework.getStore();
    }

    private static Icon createIcon(String name) {
        // The file name is appended to the icon:t24/ URL resolved by URLS.
        return new HiDpiIcon(URLS.createURL("icon:t24/" + name));
    }
}
