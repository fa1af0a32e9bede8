/*
 * The hyphenation dictionaries imported into <settings>/hyphenation. A dictionary jar holds one or more
 * hyphenation pattern files named hyph_<language>[_<COUNTRY>].dic (for example hyph_de_DE.dic); a dictionary
 * is named by its locale (Locale.toString(), "de_DE").
 */
package se.pelrabex.mt.tools.text;

import galvovan.AppData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HyphenationManager {

    private static final Pattern DICTIONARY = Pattern.compile("hyph_([a-z]{2,3})(?:_([A-Z]{2}))?\\.dic");
    private static HyphenationManager instance;

    private HyphenationManager() {
    }

    public static synchronized HyphenationManager instance() {
        if (instance == null) {
            instance = new HyphenationManager();
        }
        return instance;
    }

    private static File getFolder() {
        return new File(System.getProperty(AppData.SETTINGS), "hyphenation");
    }

    /**
     * Copies a dictionary jar into the hyphenation folder.
     *
     * @throws IOException when the file is no jar or holds no dictionary; nothing is copied then
     */
    public void importFile(File file) throws IOException {
        if (readLocales(file).isEmpty()) {
            throw new IOException(file + " holds no hyphenation dictionary (hyph_<locale>.dic)");
        }
        File folder = getFolder();
        folder.mkdirs();
        Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The locales of the imported dictionaries, in the order of their names. */
    public List<Locale> listDictionaries() {
        TreeSet<Locale> locales = new TreeSet<>(Comparator.comparing(Locale::toString));
        File[] jars = getFolder().listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                try {
                    locales.addAll(readLocales(jar));
                } catch (IOException ex) {
                    Logger.getLogger(HyphenationManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return new ArrayList<>(locales);
    }

    /** The locale of the imported dictionary of that name, or null when there is none. */
    public Locale getLocaleByDictionary(String dictionary) {
        return listDictionaries().stream().filter(l -> l.toString().equals(dictionary)).findFirst().orElse(null);
    }

    private static List<Locale> readLocales(File jar) throws IOException {
        List<Locale> locales = new ArrayList<>();
        try (JarFile in = new JarFile(jar)) {
            in.stream().forEach(entry -> {
                Matcher m = DICTIONARY.matcher(entry.getName());
                if (m.matches()) {
                    locales.add(m.group(2) == null ? new Locale(m.group(1)) : new Locale(m.group(1), m.group(2)));
                }
            });
        }
        return locales;
    }
}
