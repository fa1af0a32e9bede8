/*
 * Keeps the program's remembered values in one static Properties table, loaded lazily from the
 * settings folder on first access and rewritten in full after every change. Typed getters parse
 * the stored strings and fall back to the caller's default when a key is absent or cannot be
 * parsed.
 */
package galvovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's own remembered values (folders last used, panel states), kept in
 * {@code 2conciliate.properties} of the settings folder that AppData names.
 */
public final class ApplicationProperties {

    private static final String FILE_NAME = "2conciliate.properties";
    /**
     * Null until first use and again after reload(). All access goes through properties(), so the
     * file is read at most once per load.
     */
    private static Properties properties;

    private ApplicationProperties() {
    }

    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            File file = getFile();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException ex) {
                    Logger.getLogger(ApplicationProperties.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return properties;
    }

    private static File getFile() {
        return new File(System.getProperty(AppData.SETTINGS), FILE_NAME);
    }

    /**
     * Forgets the values read, so that the next call reads the settings folder again.
     */
    public static synchronized void reload() {
        properties = null;
    }

    public static String getProperty(String key) {
        return properties().getProperty(key);
    }

    public static void setProperty(String key, String value) {
        properties().setProperty(key, value);
        // Each call writes the file immediately, so several changes in a row rewrite it several
        // times.
        storeProperties();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        // An absent key gives the default; a present value other than "true" in any case gives
        // false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void setBoolean(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    public static int getInt(String key, int defaultValue) {
        try {
            String value = getProperty(key);
            // Trims before parsing, so " 12 " reads as 12, while "12a" or a number outside the int
            // range falls back to the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static synchronized void storeProperties() {
        File file = getFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties().store(out, null);
        } catch (IOException ex) {
            Logger.getLogger(ApplicationProperties.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
