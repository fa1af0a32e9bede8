/*
 * Drives the repository manager's actions end to end. Each test triggers an action, answers the
 * dialogs it opens, and checks the result on disk under the local repositories folder, or through
 * a new MTStore that reads that folder again. The manager, the store and the folder are fetched
 * once in start() and shared by all tests, so each test uses its own repository names. perform()
 * reloads the manager's list, selects a target and posts the action without waiting. answer(),
 * chooseFile() and closeProgress() then handle the action's dialogs in the order they appear,
 * while until() polls for effects that arrive later.
 */
package galvovan.repository.manager;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.TestApp;
import galvovan.repository.manager.RepositoryActions.ActionID;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.actions.CommandLineTask;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;

class RepositoryManagerTest {

    private static RepositoryManager manager;
    private static MTStore store;
    private static File repos;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        // The manager is fetched on the event thread, like every later use of its Swing state
        // here.
        SwingUtilities.invokeAndWait(() -> manager = RepositoryManager.instance());
        store = ExtensionFramework.getStore();
        repos = store.getLocalServer().getRepositoriesFolder();
    }

    private static void perform(ActionID id, Object selected) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Reloading first lets the manager see repositories the test has just created on disk,
            // so that select() can find them.
            manager.getSourceModel().reload();
            if (selected != null) {
                // selected may be a repository connection or a folder File; null leaves the
                // selection as it is.
                manager.select(selected);
            }
        });
        // Posted so the test thread stays free while the action waits on its own modal dialogs;
        // the action receives a null event.
        SwingUtilities.invokeLater(() -> manager.getActions().getAction(id).actionPerformed(null));
    }

    /** Answers the next option pane: types the text (if any) and clicks the button. */
    private static String answer(String text, String button) throws Exception {
        // Waits for any dialog holding a JOptionPane, so calls must follow the order in which the
        // action shows its prompts and messages.
        Window w = TestApp.waitForWindow(x -> x instanceof JDialog && TestApp.find(x, JOptionPane.class, p -> true) != null);
        JOptionPane pane = TestApp.find(w, JOptionPane.class, p -> true);
        if (text != null) {
            // Types into the first text field in the dialog, which is the input field of a prompt.
            SwingUtilities.invokeAndWait(() -> TestApp.find(w, JTextField.class, f -> true).setText(text));
        }
        TestApp.click(w, button);
        // String.valueOf gives the text "null" for a pane without a message instead of throwing.
        return String.valueOf(pane.getMessage());
    }

    private static void clickLater(Window w, String text) {
        // Posted because the button may open a modal dialog; if no button has that text, the
        // NullPointerException is thrown on the event thread, not in the test.
        SwingUtilities.invokeLater(() -> TestApp.find(w, JButton.class, b -> text.equals(b.getText())).doClick());
    }

    private static void until(BooleanSupplier condition) throws Exception {
        // Up to 100 polls of 50 ms, about 5 seconds, then one last asserted check.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> listed() throws Exception {
        List<String> names = new ArrayList<>();
        // The source model is read on the event thread, where the manager changes it.
        SwingUtilities.invokeAndWait(() -> manager.getSourceModel().getRepositories().forEach(c -> names.add(c.getName())));
        return names;
    }

    private static MTLocalRepositoryConnection connection(String path) {
        // A new connection object for a path below the repositories folder; the test that opens a
        // repository compares such objects with equals.
        return new MTLocalRepositoryConnection(store, new File(repos, path));
    }

    @Test
    void repositoriesAndFoldersAreCreatedRenamedAndRemoved() throws Exception {
        perform(ActionID.NEW_REPOSITORY, null);
        answer("One", "OK");
        // A new repository is a folder with a repository.json inside.
        until(() -> new File(repos, "One/repository.json").isFile());
        perform(ActionID.NEW_REPOSITORY, null);
        answer("One", "OK");
        // A taken name brings up an error message; after OK the name prompt is shown again, and
        // the next answer supplies Two.
        assertEquals("The name One is already taken.", answer(null, "OK"));
        answer("Two", "OK");
        until(() -> new File(repos, "Two").isDirectory());

        perform(ActionID.RENAME_REPOSITORY, connection("Two"));
        answer("Three", "OK");
        // A rename moves the folder: the new name exists and the old one is gone.
        until(() -> new File(repos, "Three").isDirectory() && !new File(repos, "Two").exists());
        perform(ActionID.REMOVE_REPOSITORIES, connection("Three"));
        // Removing a repository asks for confirmation and proceeds only on Yes.
        answer(null, "Yes");
        until(() -> !new File(repos, "Three").exists());

        perform(ActionID.NEW_FOLDER, null);
        answer("Folder", "OK");
        until(() -> new File(repos, "Folder").isDirectory());
        // With a folder selected, the new repository is created inside that folder.
        perform(ActionID.NEW_REPOSITORY, new File(repos, "Folder"));
        answer("Inner", "OK");
        until(() -> new File(repos, "Folder/Inner/repository.json").isFile());
        perform(ActionID.REMOVE_FOLDER, new File(repos, "Folder"));
        // A folder that still holds a repository is not removed; the message says it is not empty,
        // and the rename below shows the folder is still there.
        assertTrue(answer(null, "OK").contains("is not empty"));
        perform(ActionID.RENAME_FOLDER, new File(repos, "Folder"));
        answer("Renamed", "OK");
        until(() -> new File(repos, "Renamed/Inner").isDirectory());

        List<String> afterRestart = new ArrayList<>();
        // A new store and source model read the folder tree afresh and find the nested repository
        // but not the removed one.
        new LocalRepositorySourceModel(new MTStore(), true).getRepositories().forEach(c -> afterRestart.add(c.getName()));
        assertTrue(afterRestart.containsAll(List.of("One", "Inner")));
        assertFalse(afterRestart.contains("Three"));

        perform(ActionID.OPEN_REPOSITORY, connection("One"));
        // Opening happens later; the store's connection is compared with equals against a new
        // connection for the same path.
        until(() -> connection("One").equals(store.getRepositoryConnection()));
        SwingUtilities.invokeAndWait(() -> {
            // While One is open and still selected, renaming it is disabled.
            assertFalse(manager.getActions().getAction(ActionID.RENAME_REPOSITORY).isEnabled());
            // Closing the workspace leaves the store with no repository connection, which is
            // awaited below.
            Application.closeWorkspace(false, false);
        });
        until(() -> store.getRepositoryConnection() == null);
    }

    @Test
    void workspacesAreCreatedRenamedAndSetInactiveForGood() throws Exception {
        // Created with a null template; the dialog then holds one workspace row before New... adds
        // a second.
        MTLocalRepositoryConnection conn = MTLocalRepositoryConnection.create(store, repos, "Workspaces", null);
        perform(ActionID.WORKSPACES, conn);
        Window dialog = TestApp.waitForWindow(w -> w instanceof WorkspacesDialog);
        clickLater(dialog, "New...");
        answer("Second", "OK");
        JTable table = TestApp.find(dialog, JTable.class, t -> true);
        // The existing workspace plus Second make two rows.
        until(() -> table.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
        clickLater(dialog, "Rename...");
        answer("Review", "OK");
        until(() -> "Review".equals(table.getValueAt(1, 0)));
        // Column 1 holds the active flag; setting it to false marks the renamed workspace
        // inactive.
        SwingUtilities.invokeAndWait(() -> table.setValueAt(false, 1, 1));
        TestApp.click(dialog, "Close");

        // A new store reads the title and the inactive flag back from disk, which shows the
        // dialog's changes were on disk after Close.
        MTRepository reread = new MTStore().getLocalServer().loadRepository(new File(repos, "Workspaces"));
        MTWorkspace second = reread.findWorkspaces().get(1);
        assertEquals("Review", second.getTitle());
        assertFalse(second.isActive());
    }

    @Test
    void theDemoIsRestoredAndReplacedOnlyAfterAYes() throws Exception {
        File demo = new File(repos, RepositoryActions.DEMO_NAME);
        // Restore asks before replacing an existing demo folder, so Yes is answered only when the
        // folder existed before the action.
        boolean existed = demo.exists();
        perform(ActionID.RESTORE_DEMO_REPOSITORY, null);
        if (existed) {
            answer(null, "Yes");
        }
        until(() -> new File(demo, "repository.json").isFile());
        assertTrue(listed().contains("Demo"));
        MTRepository repo = connection("Demo").getRepository();
        // The restored demo holds three models.
        assertEquals(3, repo.findModelCount());
        // Adding and saving a workspace marks this copy with two workspaces, so a later
        // replacement shows up in the count.
        repo.createWorkspace("Marker");
        repo.save();

        perform(ActionID.RESTORE_DEMO_REPOSITORY, null);
        answer(null, "No");
        // An empty task on the event thread returns only after the events queued before it, so the
        // No answer has been handled before the workspaces are counted.
        SwingUtilities.invokeAndWait(() -> { });
        // After No, the marked copy is kept.
        assertEquals(2, connection("Demo").getRepository().findWorkspaces().size());
        perform(ActionID.RESTORE_DEMO_REPOSITORY, null);
        answer(null, "Yes");
        // After Yes, the demo is replaced and holds one workspace again; reading may throw while
        // the folder is being rewritten, which counts as not yet done.
        until(() -> {
            try {
                return connection("Demo").getRepository().findWorkspaces().size() == 1;
            } catch (RuntimeException ex) {
                return false;
            }
        });
    }

    private static void chooseFile(File file) throws Exception {
        // Waits for a dialog holding a file chooser, then selects and approves the file on the
        // event thread.
        Window w = TestApp.waitForWindow(x -> x instanceof JDialog && TestApp.find(x, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = TestApp.find(w, JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static void closeProgress() throws Exception {
        // Picks the dialog whose Close button is showing, then clicks it.
        Window w = TestApp.waitForWindow(x -> x instanceof JDialog && TestApp.find(x, JButton.class, b -> "Close".equals(b.getText()) && b.isShowing()) != null);
        TestApp.click(w, "Close");
    }

    @Test
    void twoRepositoriesAndAProfileAreBackedUpAndRestoredUnderNewNames() throws Exception {
        for (String name : new String[]{"Backup a", "Backup b"}) {
            // Two repositories filled from the demo, both named with the prefix "Backup " so their
            // rows can be ticked by name below.
            MTLocalRepositoryConnection.create(store, repos, name, MTStore.class.getResource("/demo/repository.json"));
        }
        // Only a path inside a new temp folder; no file is created there yet.
        File bmb = Files.createTempDirectory("bmb").resolve("backup.bmb").toFile();
        perform(ActionID.BACKUP_REPOSITORIES, null);
        Window dialog = TestApp.waitForWindow(w -> w instanceof BackupDialog);
        clickLater(dialog, "Create backup");
        // No repository rows are ticked at first, so the first attempt is refused with this
        // message.
        assertEquals("No repositories are selected for the backup.", answer(null, "OK"));
        SwingUtilities.invokeAndWait(() -> {
            // The tables are told apart by the name of column 1; column 0 holds the tick box.
            JTable repositories = TestApp.find(dialog, JTable.class, t -> t.getColumnName(1).equals("Repository"));
            for (int row = 0; row < repositories.getRowCount(); row++) {
                repositories.setValueAt(repositories.getValueAt(row, 1).toString().startsWith("Backup "), row, 0);
            }
            JTable profiles = TestApp.find(dialog, JTable.class, t -> t.getColumnName(1).equals("Color profiles"));
            for (int row = 0; row < profiles.getRowCount(); row++) {
                // Ticks just one colour profile row, chosen by its name.
                profiles.setValueAt(profiles.getValueAt(row, 1).equals("Pelrabex Classic"), row, 0);
            }
        });
        clickLater(dialog, "Create backup");
        chooseFile(bmb);
        closeProgress();
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(bmb)) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // Each repository is stored as its folder name plus repository.json, and the profile as a
        // .clr entry whose name has + in place of the space.
        assertTrue(entries.containsAll(List.of("Backup a/repository.json", "Backup b/repository.json", "Pelrabex+Classic.clr")));

        perform(ActionID.RESTORE_REPOSITORIES, null);
        chooseFile(bmb);
        Window restore = TestApp.waitForWindow(w -> w instanceof RestoreDialog);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = TestApp.find(restore, JTable.class, t -> true);
            for (int row = 0; row < table.getRowCount(); row++) {
                // Appends " restored" to every name in column 1, so nothing collides with the
                // originals that are still present.
                table.setValueAt(table.getValueAt(row, 1) + " restored", row, 1);
            }
        });
        clickLater(restore, "Restore");
        // listed() may throw while the restore runs, which counts as not yet done.
        until(() -> {
            try {
                return listed().containsAll(List.of("Backup a restored", "Backup b restored"));
            } catch (Exception ex) {
                return false;
            }
        });
        connection("Backup b restored").open();
        // Opening the restored copy shows the demo's three models in its workspace; the copy is
        // closed again afterwards.
        assertEquals(3, store.getCurrentWorkspace().findModelIDs().size());
        connection("Backup b restored").close();
    }

    @Test
    void aRepositoryIsCreatedFromAnExportFileAndAnythingElseIsRefused() throws Exception {
        MTLocalRepositoryConnection source = MTLocalRepositoryConnection.create(store, repos, "Export source", MTStore.class.getResource("/demo/repository.json"));
        File bmt = Files.createTempDirectory("bmt").resolve("demo.bmt").toFile();
        // The export task reads the open repository, so the source is opened before it runs and
        // closed after.
        source.open();
        // orElseThrow fails the test if no task has the id export-all; the output path is passed
        // under the key output.
        ExtensionFramework.getServices(CommandLineTask.class).stream().filter(t -> t.getId().equals("export-all")).findFirst().orElseThrow()
                .run(new CommandLineTask.CommandLine(Map.of("output", bmt.getPath())));
        source.close();
        File text = new File(bmt.getParentFile(), "notes.txt");
        Files.writeString(text.toPath(), "no export");
        perform(ActionID.CREATE_FROM_EXPORT_FILE, null);
        chooseFile(text);
        // A file that is not an export file is refused with this message before any name is asked
        // for.
        assertEquals("The file is not an export file (.bmt).", answer(null, "OK"));

        perform(ActionID.CREATE_FROM_EXPORT_FILE, null);
        chooseFile(bmt);
        answer("Imported", "OK");
        // Finished once the folder is written, its stored modelCount property reads 3 and the
        // progress bar is hidden.
        until(() -> new File(repos, "Imported/repository.json").isFile() && connection("Imported").getIntegerProperty("modelCount", 0) == 3 && !manager.getProgressBar().isVisible());
        // Reading the folder again through a new store confirms that the three models are on disk.
        assertEquals(3, new MTStore().getLocalServer().loadRepository(new File(repos, "Imported")).findModelCount());
    }

    @Test
    void aRestoreWritesNothingOutsideTheReposFolderAndEscKeepsAnExistingRepository() throws Exception {
        // An existing repository, so restoring an entry with the same name asks a question first.
        MTLocalRepositoryConnection.create(store, repos, "Kept", null);
        File bmb = Files.createTempDirectory("evil").resolve("evil.bmb").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bmb))) {
            // Each entry holds "{}"; resolved against the repositories folder,
            // Escaping/../../escaped.txt would land in that folder's parent, and both that parent
            // and the settings folder's parent are checked below.
            for (String name : new String[]{"Kept/", "Kept/repository.json", "Escaping/", "Escaping/../../escaped.txt", "..%2F..%2Fescaped.clr"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("{}".getBytes());
                zip.closeEntry();
            }
        }
        perform(ActionID.RESTORE_REPOSITORIES, null);
        chooseFile(bmb);
        Window restore = TestApp.waitForWindow(w -> w instanceof RestoreDialog);
        clickLater(restore, "Restore");
        Window question = TestApp.waitForWindow(x -> x instanceof JDialog && x != restore && TestApp.find(x, JOptionPane.class, p -> true) != null);
        // Sends a window-closing event, as the close box does, instead of choosing a button.
        SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new java.awt.event.WindowEvent(question, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        until(() -> !question.isShowing());
        // Closing the question without an answer returns to the restore dialog, without restoring
        // or replacing anything.
        assertTrue(restore.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            JTable table = TestApp.find(restore, JTable.class, t -> true);
            for (int row = 0; row < table.getRowCount(); row++) {
                // Only the Kept row is renamed, to Kept copy; every other row keeps its name.
                table.setValueAt(table.getValueAt(row, 1).equals("Kept") ? "Kept copy" : table.getValueAt(row, 1), row, 1);
            }
        });
        clickLater(restore, "Restore");
        until(() -> new File(repos, "Kept copy/repository.json").isFile());
        // No file was written beside the repositories folder or beside the settings folder.
        assertFalse(new File(repos.getParentFile(), "escaped.txt").exists());
        assertFalse(new File(new File(System.getProperty("2c8.appdata.settings")).getParentFile(), "escaped.clr").exists());
        // The existing Kept repository was not overwritten with the backup's {} content.
        assertNotEquals("{}", Files.readString(new File(repos, "Kept/repository.json").toPath()));
    }
}
