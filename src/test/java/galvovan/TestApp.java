/*
 * Test support shared by the program's tests: start runs the program once per JVM with its data
 * folders in a temporary folder and a help bundle in its extension folder, setProfile rewrites the
 * application profile, and waitForWindow, find and click locate what the program shows. start must
 * have run before setProfile, which reads the settings property the program sets while starting.
 */
package galvovan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import extbundle.HelpBundleActivator;

/**
 * Starts the program once per test run, with its data folders in a temporary folder, and finds
 * windows and components that the program shows.
 */
public final class TestApp {

    /**
     * Null until the first start; afterwards start returns the same folder without starting again.
     */
    private static Path root;

    private TestApp() {
    }

    public static synchronized Path start() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("mt-test");
            // Set before Application.start so the program's data folders land in the temporary
            // folder.
            System.setProperty(AppData.ROAMING_PROPERTY, root.resolve("roaming").toString());
            System.setProperty(AppData.LOCAL_PROPERTY, root.resolve("local").toString());
            System.setProperty(AppData.REPOS_PROPERTY, root.resolve("repos").toString());
            // Written into the current version's ext folder before the program starts, so the
            // bundle is there when it starts.
            writeHelpBundle(Files.createDirectories(root.resolve("local/" + Application.getVersion() + "/ext")).resolve("help.jar"));
            Application.start();
        }
        return root;
    }

    /** Makes the text the settings folder's application profile (removes it when null) and reads it again. */
    public static void setProfile(String text) throws Exception {
        // The settings property is set by the program while starting, which is why start must come
        // first.
        Path profile = Path.of(System.getProperty(AppData.SETTINGS), "applicationProfile.mtp");
        if (text == null) {
            Files.deleteIfExists(profile);
        } else {
            Files.writeString(profile, text);
        }
        ApplicationProfileManager.reload();
    }

    /** Writes a bundle jar whose activator registers a help item provider. */
    private static void writeHelpBundle(Path jar) throws Exception {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Bundle headers for the OSGi framework; Import-Package lets the activator reach
        // org.osgi.framework.
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "extbundle.help");
        a.putValue("Bundle-Activator", HelpBundleActivator.class.getName());
        a.putValue("Import-Package", "org.osgi.framework");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf)) {
            // The anonymous provider class is compiled into its own file, so both class files go
            // into the jar; the names are looked up relative to the activator's package.
            for (String name : new String[]{"HelpBundleActivator.class", "HelpBundleActivator$1.class"}) {
                out.putNextEntry(new JarEntry("extbundle/" + name));
                try (InputStream in = HelpBundleActivator.class.getResourceAsStream(name)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
    }

    /** Waits up to five seconds for a showing window that matches. */
    public static Window waitForWindow(Predicate<Window> match) throws Exception {
        // 100 tries with 50 ms pauses give the five seconds.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    /**
     * Searches depth first in component order and returns the first match or null; the root itself
     * is not tested, and windows owned by it are not searched.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with the text in the window, on the event thread. */
    public static void click(Window w, String text) throws Exception {
        AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        // invokeAndWait returns once the click has been handled on the event thread.
        SwingUtilities.invokeAndWait(b::doClick);
    }
}
