/*
 * Works out where the application keeps its per-user data and prepares it for the running version.
 * The constructor picks a local and a roaming base, each from a system-property override or a
 * platform default. Under each base it creates a directory named after the version. Only when that
 * directory is new does it ask AppDataMigrator to copy data from the newest older version
 * directory. At the end it writes the resolved paths back into the same system properties, so
 * later readers of those keys see the versioned directories rather than the bases.
 */
package galvovan;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.mt.tools.Version;

public class AppData {

    /**
     * These keys are read as optional overrides at construction and then overwritten with the
     * resolved paths, so reading them before an AppData exists gives only the override, if any.
     */
    public static final String LOCAL_PROPERTY = "2c8.appdata.local";
    public static final String ROAMING_PROPERTY = "2c8.appdata.roaming";
    public static final String SETTINGS = "2c8.appdata.settings";
    public static final String REPOS_PROPERTY = "2c8.appdata.repos";

    private final String userHome = System.getProperty("user.home");
    private final File currentRoaming;
    private final File currentLocal;

    public AppData(Version version) {

        File localBase;
        if (System.getProperty(LOCAL_PROPERTY, null) != null) {
            localBase = new File(System.getProperty(LOCAL_PROPERTY));
        } else {
            localBase = findLocalBase();
        }
        // The base is created before the versioned child, so both later mkdirs and the migrator
        // find an existing parent; the boolean result is not checked.
        localBase.mkdirs();

        File roamingBase;
        if (System.getProperty(ROAMING_PROPERTY, null) != null) {
            roamingBase = new File(System.getProperty(ROAMING_PROPERTY));
        } else {
            roamingBase = findRoamingBase();
        }
        roamingBase.mkdirs();

        currentRoaming = new File(roamingBase, version.toString());
        currentLocal = new File(localBase, version.toString());

        AppDataMigrator migrator = new AppDataMigrator();

        // Migration runs only the first time a version starts, because the directory is created
        // right here and exists on every later run.
        if (!currentRoaming.exists()) {
            currentRoaming.mkdirs();
            List<File> previousDirectories = findVersionDirectories(roamingBase, version);
            // The list is sorted ascending, so the last entry is the highest version below the
            // current one; with directories 4.1, 4.3 and 5.0 and version 5.0, previous is 4.3, and
            // it is null when nothing older exists.
            Path previous = previousDirectories.isEmpty() ? null : previousDirectories.get(previousDirectories.size() - 1).toPath();
            migrator.migrateRoamingData(previous, currentRoaming.toPath());
        }


        if (!currentLocal.exists()) {
            currentLocal.mkdirs();
            List<File> previousDirectories = findVersionDirectories(localBase, version);
            Path previous = previousDirectories.isEmpty() ? null : previousDirectories.get(previousDirectories.size() - 1).toPath();
            migrator.migrateLocalData(previous, currentLocal.toPath());
        }

        File defaultRepos;
        if (System.getProperty(REPOS_PROPERTY, null) == null) {
            // The default repository directory sits directly under the roaming base, not under a
            // version directory, so every version shares it.
            defaultRepos = new File(roamingBase, "repos");
        } else {
            defaultRepos = new File(System.getProperty(REPOS_PROPERTY));
        }
        defaultRepos.mkdirs();

        System.setProperty(LOCAL_PROPERTY, currentLocal.getAbsolutePath());
        System.setProperty(ROAMING_PROPERTY, currentRoaming.getAbsolutePath());
        // Only the path is published here; whether the settings directory exists depends on what
        // the migrator did.
        System.setProperty(SETTINGS, new File(currentRoaming, "settings").getAbsolutePath());
        System.setProperty(REPOS_PROPERTY, defaultRepos.getAbsolutePath());
    }

    public File getRoaming() {
        return currentRoaming;
    }

    public File getLocal() {
        return currentLocal;
    }

    /**
     * On Windows this tries five candidate parents in order and uses the first that exists: the
     * LOCALAPPDATA variable, AppData/Local under user.home, the same under C:/Users, then the two
     * older Application Data layouts. Elsewhere, or when none exist, it falls back to a hidden
     * directory in the home directory.
     */
    private File findLocalBase() {

        if (Application.WINDOWS) {

            String path = System.getenv("LOCALAPPDATA");
            if (path != null) {
                File appData = new File(path);
                if (appData.exists()) {
                    return new File(appData, "2conciliate");
                }
            }

            File appData = new File(userHome, "AppData/Local");
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }

            path = "C:/Users/%s/AppData/Local";
            appData = new File(String.format(path, System.getProperty("user.name")));
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }

            appData = new File(userHome, "Application Data");
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }

            path = "C:/Documents and settings/%s/Application Data";
            appData = new File(String.format(path, System.getProperty("user.name")));
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }
        }

        return new File(userHome, ".2conciliate/local");
    }

    /**
     * Same search as findLocalBase but for roaming data, with three Windows candidates before the
     * home-directory fallback.
     */
    private File findRoamingBase() {

        if (Application.WINDOWS) {

            String path = System.getenv("APPDATA");
            if (path != null) {
                File appData = new File(System.getenv("APPDATA"));
                if (appData.exists()) {
                    return new File(appData, "2conciliate");
                }
            }


            File appData = new File(userHome, "AppData/Roaming");
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }
            path = "C:/Users/%s/AppData/Roaming";
            appData = new File(String.format(path, System.getProperty("user.name")));
            if (appData.exists()) {
                return new File(appData, "2conciliate");
            }
        }

        return new File(userHome, ".2conciliate/roaming");
    }

    /**
     * Search the following base location for directories corresponding to {@link Version} (i.e. 1.2.3) and version earlier than
     * currentVersion, sort the directories and return. If the base directory does not exist an empty list is returned.
     *
     * @param base           - the base
     * @param currentVersion - the current version (directories with this version will not be included in the result)
     * @return List of found directories
     */
    public static List<File> findVersionDirectories(File base, Version currentVersion) {
        // A base that does not exist or cannot be listed makes listFiles return null, which leaves
        // the result empty.
        List<File> result = new ArrayList<>();
        File[] files = base.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    Version version = Version.valueOf(file.getName());
                    // Directories whose names Version.valueOf cannot parse come back null and are
                    // skipped; the strict comparison also excludes the current version and any
                    // newer one.
                    if (version != null && version.compareTo(currentVersion) < 0) {
                        result.add(file);
                    }
                }
            }
        }
        // The comparator can call compareTo on valueOf results without a null check because the
        // filter above admitted only names that parsed.
        result.sort((f1, f2) -> {
            Version v1 = Version.valueOf(f1.getName());
            Version v2 = Version.valueOf(f2.getName());
            return v1.compareTo(v2);
        });
        return result;
    }
}
