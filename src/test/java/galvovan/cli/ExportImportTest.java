/*
 * Tests export and import through the store of the shared program: export creates a demo
 * repository once and writes it with the registered export-all task, and describe turns the open
 * workspace into sorted text lines in every language so two repositories can be compared. The
 * tests import that file into new repositories, refuse files that are no export or are broken, and
 * run the command line in a new JVM.
 */
package galvovan.cli;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.TestApp;
import galvovan.repository.manager.AutoImporter;
import galvovan.repository.manager.AutoImporter.ValidationResult;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.actions.CommandLineTask;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.ui.UIProgressBar;

/** Export, then create a repository from the .bmt, --task export-all and the import's rules. */
class ExportImportTest {

    private static Path root;
    private static MTStore store;
    /**
     * Made by the first test that needs it and reused by later ones; export is synchronized to
     * keep it to one file.
     */
    private static File exportFile;

    @BeforeAll
    static void start() throws Exception {
        root = TestApp.start();
        store = ExtensionFramework.getStore();
    }

    /**
     * With demo the repository is created from the demo resource; the connection is returned
     * unopened.
     */
    private static MTLocalRepositoryConnection create(String name, boolean demo) {
        return MTLocalRepositoryConnection.create(store, store.getLocalServer().getRepositoriesFolder(), name,
                demo ? MTStore.class.getResource("/demo/repository.json") : null);
    }

    /** The demo repository exported by the registered export-all task. */
    private static synchronized File export() throws Exception {
        if (exportFile == null) {
            MTLocalRepositoryConnection demo = create("ExportSource", true);
            // Opened first, since the task is given only the output path.
            demo.open();
            exportFile = root.resolve("demo.bmt").toFile();
            CommandLineTask task = ExtensionFramework.getServices(CommandLineTask.class).stream()
                    .filter(t -> t.getId().equals("export-all")).findFirst().orElseThrow();
            task.run(new CommandLineTask.CommandLine(Map.of("output", exportFile.getPath())));
            demo.close();
        }
        return exportFile;
    }

    /** The open workspace's languages, models, symbols and documents, in every language. */
    private static List<String> describe() {
        MTWorkspace ws = store.getCurrentWorkspace();
        List<MTCompleteModel> models = ws.createQuery().models().selectAll().execute().getResults();
        List<MTCompleteSymbol> symbols = ws.createQuery().symbols().selectAll().execute().getResults();
        // Database IDs are mapped to UUIDs so the lines name objects by UUID, which lets
        // repositories whose IDs may differ compare equal.
        Map<Long, String> uuids = new HashMap<>();
        models.forEach(m -> uuids.put(m.getID(), m.getUUID()));
        symbols.forEach(s -> uuids.put(s.getID(), s.getUUID()));
        List<String> out = new ArrayList<>();
        for (MTLanguage lang : store.getCurrentLanguages()) {
            String l = lang.getTitle() + ": ";
            out.add("language " + lang.getTitle() + " " + lang.getLocale() + " " + lang.isDefaultLanguage());
            // Titles and attributes are read after switching language, so each language adds its
            // own lines; the store is left on the last language.
            store.setCurrentLanguage(lang);
            for (MTCompleteModel m : models) {
                out.add(l + "model " + m.getUUID() + " " + m.getTitle() + " " + m.getType());
                m.getVertices().forEach(v -> out.add(l + "vertex " + m.getUUID() + " " + v.getSymbol().getUUID() + " " + v.getLayerType() + " " + v.getBounds()));
                // Edges refer to symbols by ID; an ID missing from the map shows as "null".
                m.getEdges().forEach(e -> out.add(l + "edge " + uuids.get(e.getFromSymbolID()) + " " + uuids.get(e.getToSymbolID()) + " " + e.getType()));
            }
            for (MTCompleteSymbol s : symbols) {
                out.add(l + "symbol " + s.getUUID() + " " + s.getTitle() + " " + s.getVariant() + " "
                        + s.findBreakdownHeaders().stream().map(b -> b.getUUID()).collect(Collectors.toList()));
                for (MTAttributeType type : store.getCurrentRepository().findAttributeTypes()) {
                    out.add(l + "attribute " + s.getUUID() + " " + type.getTitle() + " " + s.getAttribute(type));
                }
            }
            for (MTDocument d : ws.createQuery().documents().selectAll().execute().getResults()) {
                out.add(l + "document " + d.getUUID() + " " + d.getTitle() + " " + d.getURL() + " "
                        + d.getObjectIDs().stream().map(uuids::get).collect(Collectors.toList()));
            }
        }
        // Sorting makes the comparison independent of the order the queries return.
        Collections.sort(out);
        return out;
    }

    @Test
    void anExportOfTheDemoCreatesTheSameRepositoryAgain() throws Exception {
        File file = export();
        // The repository made by export is opened again by folder, not created anew.
        MTLocalRepositoryConnection source = new MTLocalRepositoryConnection(store, new File(store.getLocalServer().getRepositoriesFolder(), "ExportSource"));
        source.open();
        List<String> expected = describe();
        source.close();

        MTLocalRepositoryConnection target = create("FromExport", false);
        AutoImporter importer = new AutoImporter(new UIProgressBar());
        assertEquals(ValidationResult.OK, importer.setExportFile(file, null));
        importer.startImport(target);
        target.open();
        List<String> actual = describe();
        // The imported workspace's first colour scheme is expected to be "Pelrabex Classic".
        assertEquals("Pelrabex Classic", store.getCurrentWorkspace().createQuery().colorSchemes().selectAll().execute().getResults().get(0).getTitle());
        target.close();
        // More than 100 lines guards against both descriptions matching because both are empty.
        assertTrue(expected.size() > 100, "demo content described");
        assertEquals(expected, actual);
        // The import records three models in the target's modelCount property.
        assertEquals(3, target.getIntegerProperty("modelCount", 0));
    }

    @Test
    void withoutCreatingLanguagesTheBestMatchingLanguageIsImported() throws Exception {
        File file = export();
        MTLocalRepositoryConnection target = create("SwedishTarget", false);
        target.open();
        // The target's only language gets a Swedish locale before the import; without creating
        // languages the import keeps that one language and takes the export's best match, giving
        // the Swedish model titles checked below.
        store.getCurrentLanguage().setLocale(MTLocale.FLAG_SWEDEN);
        store.getCurrentLanguage().save();
        target.close();
        AutoImporter importer = new AutoImporter(new UIProgressBar());
        importer.setCreateLanguages(false);
        assertEquals(ValidationResult.OK, importer.setExportFile(file, null));
        importer.startImport(target);
        target.open();
        assertEquals(1, store.getCurrentLanguages().size());
        List<String> titles = store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults()
                .stream().map(MTCompleteModel::getTitle).sorted().collect(Collectors.toList());
        target.close();
        assertEquals(List.of("Kundorder", "Leverera varor", "Ta emot order"), titles);
    }

    @Test
    void aFileThatIsNoExportIsRefused() throws Exception {
        // A plain text file and a zip without config.xml both give ERROR; no file gives
        // NO_FILE_SELECTED.
        File text = root.resolve("text.bmt").toFile();
        Files.writeString(text.toPath(), "not an export");
        File zip = root.resolve("other.bmt").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("no config".getBytes(StandardCharsets.UTF_8));
        }
        AutoImporter importer = new AutoImporter(new UIProgressBar());
        assertEquals(ValidationResult.ERROR, importer.setExportFile(text, null));
        assertEquals(ValidationResult.ERROR, importer.setExportFile(zip, null));
        assertEquals(ValidationResult.NO_FILE_SELECTED, importer.setExportFile(null, null));
    }

    @Test
    void aBrokenExportIsRefusedAndAFailedImportClosesTheRepository() throws Exception {
        File unreadable = root.resolve("unreadable.bmt").toFile();
        File noContent = root.resolve("nocontent.bmt").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(unreadable.toPath()))) {
            out.putNextEntry(new ZipEntry("config.xml"));
            // config.xml cut off inside a tag cannot be read.
            out.write("<export format=\"1\"><language".getBytes(StandardCharsets.UTF_8));
        }
        // A copy of a real export with only its config.xml passes the check but has nothing to
        // import.
        try (ZipFile full = new ZipFile(export());
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(noContent.toPath()))) {
            out.putNextEntry(new ZipEntry("config.xml"));
            full.getInputStream(full.getEntry("config.xml")).transferTo(out);
        }
        AutoImporter importer = new AutoImporter(new UIProgressBar());
        assertEquals(ValidationResult.ERROR, importer.setExportFile(unreadable, null));
        // Each failure opens an "Error" dialog, closed here so the test can go on.
        closeErrorDialog();
        assertEquals(ValidationResult.OK, importer.setExportFile(noContent, null));
        importer.startImport(create("BrokenImport", false));
        closeErrorDialog();
        // After the failed import no repository connection is left open.
        assertNull(store.getRepositoryConnection());
    }

    private static void closeErrorDialog() throws Exception {
        Window error = TestApp.waitForWindow(w -> w instanceof Dialog && "Error".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(error::dispose);
    }

    /** Runs the program with the arguments in a new JVM on the test's repositories; returns exit code and output. */
    private static Object[] runProgram(String... args) throws Exception {
        // The child JVM is headless, gets its own data folders and shares this test's repositories
        // folder, so it finds the repositories created here.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-D" + AppData.ROAMING_PROPERTY + "=" + root.resolve("cli-roaming"),
                "-D" + AppData.LOCAL_PROPERTY + "=" + root.resolve("cli-local"),
                "-D" + AppData.REPOS_PROPERTY + "=" + store.getLocalServer().getRepositoriesFolder(),
                "-cp", System.getProperty("java.class.path"), "galvovan.Application"));
        cmd.addAll(List.of(args));
        // Error output is merged into the output, which is read to its end before waitFor so the
        // child can't stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Object[]{p.waitFor(), output};
    }

    @Test
    void taskExportAllWritesTheFileOnlyWithAnOutput() throws Exception {
        create("CliDemo", true);
        File out = root.resolve("cli.bmt").toFile();
        Object[] r = runProgram("--repository", "CliDemo", "--task", "export-all");
        assertEquals(0, r[0], (String) r[1]);
        // Without an output the task exits with 0, prints the message and writes no file.
        assertTrue(((String) r[1]).contains("No output path specified."), (String) r[1]);
        assertFalse(out.exists());

        r = runProgram("--repository", "CliDemo", "--workspace", "Main", "--task", "export-all", "--output", out.getPath());
        assertEquals(0, r[0], (String) r[1]);
        // With an output the file is a zip holding config.xml and models.json.
        try (ZipFile zip = new ZipFile(out)) {
            assertNotNull(zip.getEntry("config.xml"));
            assertNotNull(zip.getEntry("models.json"));
        }

        r = runProgram("--repository", "CliDemo", "--task", "export-all", "--output", root.resolve("no/such/folder/demo.bmt").toString());
        // An output in a folder that doesn't exist gives exit code 1.
        assertEquals(1, r[0], (String) r[1]);

        r = runProgram("--repository", "NoSuchRepository", "--task", "export-all");
        // An unknown repository gives a non-zero exit code and names the repository in the output.
        assertNotEquals(0, r[0]);
        assertTrue(((String) r[1]).contains("Repository not found: NoSuchRepository"), (String) r[1]);
    }
}
