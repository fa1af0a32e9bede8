/*
 * Checks that importing a jar that holds a hyphenation dictionary copies it into the settings'
 * hyphenation folder and lists it under the locale in its entry name. It also checks that a file
 * that is not a jar, or a jar without a dictionary entry, is refused with an IOException and lists
 * nothing new.
 */
package se.pelrabex.mt.tools.text;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.TestApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HyphenationManagerTest {

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so the jars built
     * here are found in the settings folder only after an import.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Builds a jar with one entry of the given name holding a small UTF-8 pattern text; only the
     * entry name differs between the accepted and the refused jar.
     */
    private File jar(String name, String entry) throws IOException {
        File file = dir.resolve(name).toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file.toPath()))) {
            out.putNextEntry(new JarEntry(entry));
            out.write("UTF-8\nLEFTHYPHENMIN 2\n1b\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    @Test
    void anImportedDictionaryIsListedByItsLocaleAndABrokenJarIsRefused() throws Exception {
        HyphenationManager manager = HyphenationManager.instance();
        manager.importFile(jar("hyph-de.jar", "hyph_de_DE.dic"));
        assertTrue(new File(System.getProperty(AppData.SETTINGS), "hyphenation/hyph-de.jar").isFile());
        assertTrue(manager.listDictionaries().contains(new Locale("de", "DE")));
        // The test expects the lookup key to be the language_country part of the entry name
        // hyph_de_DE.dic, and an unknown key to give null.
        assertEquals(new Locale("de", "DE"), manager.getLocaleByDictionary("de_DE"));
        assertNull(manager.getLocaleByDictionary("xx_YY"));

        // The count is taken before the failed imports so the last checks can show that they added
        // nothing.
        int count = manager.listDictionaries().size();
        File broken = dir.resolve("broken.jar").toFile();
        Files.writeString(broken.toPath(), "not a jar");
        assertThrows(IOException.class, () -> manager.importFile(broken));
        assertThrows(IOException.class, () -> manager.importFile(jar("other.jar", "readme.txt")));
        assertEquals(count, manager.listDictionaries().size());
        assertFalse(new File(System.getProperty(AppData.SETTINGS), "hyphenation/broken.jar").exists());
    }
}
