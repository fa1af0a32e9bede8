/*
 * Runs AppData against a temporary folder: before each test the four properties it reads or sets
 * are saved and cleared, and the roaming and local properties are pointed at subfolders of that
 * folder; afterwards each property is put back as it was. The tests check the folders created on a
 * first start, what is copied from an older version's folders, and which folder names count as
 * older versions.
 */
package galvovan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.mt.tools.Version;

class AppDataTest {

    @TempDir
    Path base;
    /**
     * The settings and repos properties are among these because AppData sets them, so a value left
     * by one test would show up in the next.
     */
    private final String[] keys = {AppData.LOCAL_PROPERTY, AppData.ROAMING_PROPERTY, AppData.SETTINGS, AppData.REPOS_PROPERTY};
    private final String[] saved = new String[keys.length];

    @BeforeEach
    void pointAtTemp() {
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
            // Cleared so nothing from the environment or an earlier test reaches AppData; the
            // repos and settings properties stay unset for AppData to derive.
            System.clearProperty(keys[i]);
        }
        System.setProperty(AppData.ROAMING_PROPERTY, base.resolve("roaming").toString());
        System.setProperty(AppData.LOCAL_PROPERTY, base.resolve("local").toString());
    }

    @AfterEach
    void restore() {
        for (int i = 0; i < keys.length; i++) {
            // A property absent before the test is cleared rather than set, because
            // System.setProperty throws NullPointerException for a null value.
            if (saved[i] == null) {
                System.clearProperty(keys[i]);
            } else {
                System.setProperty(keys[i], saved[i]);
            }
        }
    }

    @Test
    void firstStartCreatesTheVersionFolders() {
        AppData data = new AppData(Version.valueOf("5.1.0"));
        assertTrue(new File(base.toFile(), "roaming/5.1.0").isDirectory());
        assertTrue(data.getLocal().isDirectory());
        assertEquals(new File(data.getRoaming(), "settings").getAbsolutePath(), System.getProperty(AppData.SETTINGS));
        // With no repos property given, the repos folder is expected at roaming/repos, next to the
        // version folders.
        assertEquals(new File(base.toFile(), "roaming/repos").getAbsolutePath(), System.getProperty(AppData.REPOS_PROPERTY));
        assertTrue(new File(base.toFile(), "roaming/repos").isDirectory());
    }

    @Test
    void olderVersionSettingsAndExtensionsAreCopiedButNotConfigurations() throws Exception {
        // 5.0.2 is the newest older version with settings, 4.9.0 an older one with empty settings;
        // reading "a=b" back shows the copy came from 5.0.2.
        Path oldSettings = Files.createDirectories(base.resolve("roaming/5.0.2/settings"));
        Files.writeString(oldSettings.resolve("2conciliate.properties"), "a=b");
        Files.createDirectories(base.resolve("roaming/4.9.0/settings"));
        Path oldExt = Files.createDirectories(base.resolve("local/5.0.2/ext"));
        Files.writeString(oldExt.resolve("help.jar"), "jar");
        Files.writeString(oldExt.resolve("help.cfg"), "cfg");

        AppData data = new AppData(Version.valueOf("5.1.0"));

        assertEquals("a=b", Files.readString(data.getRoaming().toPath().resolve("settings/2conciliate.properties")));
        assertTrue(new File(data.getLocal(), "ext/help.jar").isFile());
        assertFalse(new File(data.getLocal(), "ext/help.cfg").exists());
    }

    @Test
    void missingSettingsOfThePreviousVersionAreCreatedInTheNewVersion() {
        // 5.0.0 has no settings folder; the new version still gets one and the old folder is left
        // as it was.
        new File(base.toFile(), "roaming/5.0.0").mkdirs();
        AppData data = new AppData(Version.valueOf("5.1.0"));
        assertTrue(new File(data.getRoaming(), "settings").isDirectory());
        assertFalse(new File(base.toFile(), "roaming/5.0.0/settings").exists());
    }

    @Test
    void versionFoldersAreOlderOnesInVersionOrder() throws Exception {
        // Against 5.1, "5.1.0" and "6.0" are not older and "repos" and "notes" are no versions;
        // 4.9.1 before 4.10.0 shows the order is by version number, not by text.
        for (String name : new String[]{"4.10.0", "4.9.1", "5.1.0", "6.0", "repos", "notes"}) {
            Files.createDirectories(base.resolve(name));
        }
        List<String> found = AppData.findVersionDirectories(base.toFile(), Version.valueOf("5.1")).stream()
                .map(File::getName).collect(Collectors.toList());
        assertEquals(List.of("4.9.1", "4.10.0"), found);
    }
}
