package galvovan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.mt.tools.Version;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * Migrate existing data from old location(s) to new locations or create new
 * appropriately. These methods copy the old data to the new locations.
 * <p>
 * The <b>roaming</b> data consists of:
 * </p>
 *
 * <ul>
 * <li><b>settings</b> - all kinds of preferences and other data the application
 * stores.</li>
 * </ul>
 *
 * <p>
 * The <b>local</b> data consists of:
 * </p>
 *
 * <ul>
 * <li><b>ext</b> - add-on features</li>
 * </ul>
 *
 */
public class AppDataMigrator {

    private final Path legacyBase;

    public AppDataMigrator() {
        legacyBase = Paths.get(System.getProperty("user.home"), ".2conciliate");
    }

    /**
     * Migrate local data from oldPath to newPath. If there is no such oldPath
     * data the legacy paths will be inspected and copied to newPath instead.
     *
     * @param oldPath - old path to migrate data from
     * @param newPath - new path to migrate data to
     */
    public void migrateLocalData(Path oldPath, Path newPath) {

        if (oldPath == null || !Files.exists(oldPath.resolve("ext"))) {
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Copying legacy extensions from: {0}", legacyBase.toString());
            copyExtensionsLegacy(newPath);
        } else {
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Copying extensions from: {0}", oldPath.toString());
            copyExtensions(oldPath.resolve("ext"), newPath.resolve("ext"));
        }
    }

    /**
     * Migrate roaming data from oldPath to newPath. If there is no oldPath
     * or oldPath is older than the relocation version the legacy paths will be
     * inspected and copied to newPath as well.
     *
     * @param oldPath - old path to migrate data from
     * @param newPath - new path to migrate data to
     */
    public void migrateRoamingData(Path oldPath, Path newPath) {

        // Copy settings from the previous version
        if (oldPath == null || !Files.isDirectory(oldPath.resolve("settings"))) {
            if (oldPath != null) {
                try {
                    Files.createDirectory(newPath.resolve("settings"));
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Copying settings from: {0}", oldPath.toString());
            migrateDirectory(oldPath, newPath, "settings");
        }

        // Copy legacy settings
        if (oldPath == null || shouldCopyLegacyRoamingData(Version.valueOf(oldPath.toFile().getName()))) {

            Logger.getLogger(getClass().getName()).log(Level.INFO, "Copying legacy settings from: {0}", legacyBase.toString());

            Path newSettings = newPath.resolve("settings");

            migrateDirectory(legacyBase, newSettings, "actions");
            migrateDirectory(legacyBase, newSettings, "administrator");
            migrateDirectory(legacyBase, newSettings, "color profiles");
            migrateDirectory(legacyBase, newSettings, "export profiles");
            migrateDirectory(legacyBase, newSettings, "config");
            migrateDirectory(legacyBase, newSettings, "default-profiles");
            migrateDirectory(legacyBase, newSettings, "fileUpload");
            migrateDirectory(legacyBase, newSettings, "hyphenation");
            migrateDirectory(legacyBase, newSettings, "remote");

            migrateFile(legacyBase, newSettings, "2conciliate.properties");
            migrateFile(legacyBase, newSettings, "actualValues.properties");
            migrateFile(legacyBase, newSettings, "repPath");
            migrateFile(legacyBase, newSettings, "applicationProfile.mtp");
            migrateFile(legacyBase, newSettings, "stored_queries.txt");
        }
    }

    private boolean shouldCopyLegacyRoamingData(Version previousVersion) {
        // The previous version affects how we wish to migrate the legacy data
        Version relocateVersion = Version.valueOf("4.2");
        return previousVersion.compareTo(relocateVersion) < 0;
    }

    private void migrateFile(Path oldPath, Path newPath, String fileName) {
        try {
            Path oldFile = oldPath.resolve(fileName);
            Path newFile = newPath.resolve(fileName);

            if (Files.isRegularFile(oldFile) && !Files.exists(newFile)) {
                FileUtil.copy(oldFile.toFile(), newFile.toFile());
            }
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void migrateDirectory(Path oldPath, Path newPath, String directoryName, Predicate<Path> copyFilter) {
        try {
            Path oldDir = oldPath.resolve(directoryName);
            Path newDir = newPath.resolve(directoryName);

            if (Files.isDirectory(oldDir) && !Files.exists(newDir) && Files.isDirectory(oldDir)) {

                FileUtil.copyDirectory(oldDir.toFile(), newDir.toFile(),
                        (sourceLocation, targetLocation) -> copyFilter == null ? true : copyFilter.test(sourceLocation.toPath()));
            }
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void migrateDirectory(Path oldPath, Path newPath, String directoryName) {
        migrateDirectory(oldPath, newPath, directoryName, null);
    }

    private void copyExtensionsLegacy(Path newBase) {
        // Copy the latest legacy 'ext' version directory older than the new version
        Path oldExt = legacyBase.resolve("ext");
        if (Files.exists(oldExt)) {
            List<File> versions = AppData.findVersionDirectories(oldExt.toFile(), Version.valueOf(newBase.toFile().getName()));
            if (!versions.isEmpty()) {
                // find the latest
                copyExtensions(versions.get(versions.size() - 1).toPath(), newBase.resolve("ext"));
            }
        }
    }

    private void copyExtensions(Path oldExt, Path newExt) {
        if (Files.exists(oldExt)) {
            try {
                if (!Files.exists(newExt)) {
                    Files.createDirectory(newExt);
                }
                FileUtil.copyDirectory(oldExt.toFile(), newExt.toFile(),
                        (sourceLocation, targetLocation) -> sourceLocation.isFile()
                            // Exclude extension configuration files
                            && !sourceLocation.getName().endsWith(".cfg")
                            && shouldCopyBundle(sourceLocation));
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * @param sourceLocation the file to check
     * @return <code>true</code> if the bundle should be copied to
     * the new location. <code>false</code> if the bundle should be skipped
     */
    private boolean shouldCopyBundle(File sourceLocation) {
        return true;
    }

}
