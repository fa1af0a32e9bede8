package galvovan;

import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;
import galvovan.url.CustomURLStreamHandlerFactory;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.osgi.framework.BundleException;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.ActivationHelper;
import se.pelrabex.extensions.activation.DemoActivation;
import se.pelrabex.extensions.activation.DemoActivationHelper;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.proxy.SettingsProxySelector;
import se.pelrabex.mt.tools.Version;

/**
 * The start of the program, and what the rest of it asks of the running application.
 */
public final class Application {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    public static final boolean WINDOWS = OS.startsWith("windows");
    public static final boolean MAC = OS.startsWith("mac");
    public static final boolean MAC_OS_X = MAC && OS.contains("os x");

    private static final Version VERSION = Version.valueOf("5.1.0");
    private static final int CLIENT_BUILD = 5100;

    private static AppData appData;

    private Application() {
    }

    public static void main(String[] args) {
        try {
            start();
        } catch (Exception ex) {
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "The extension framework could not start", ex);
            System.exit(1);
        }
        SwingUtilities.invokeLater(() -> RepositoryManager.instance().setVisible(true));
    }

    /**
     * Everything of the start before the first window: URL protocols, data folders, proxy, language,
     * the extension framework and the program's services.
     */
    static void start() throws BundleException {
        URL.setURLStreamHandlerFactory(new CustomURLStreamHandlerFactory());
        appData = new AppData(getVersion());
        SettingsProxySelector.install(new ApplicationProfileProxySettings());
        Babel.getInstance();
        ExtensionFramework.start(new File(appData.getLocal(), "felix-cache"), new File(appData.getLocal(), "ext"));
        registerServices();
    }

    /**
     * Registers the program's own services in the extension framework.
     */
    static void registerServices() {
        ExtensionFramework.register(MTStore.class, new MTStore());
        ExtensionFramework.register(Activation.class, new DemoActivation());
        ExtensionFramework.register(ActivationHelper.class, new DemoActivationHelper());
    }

    /**
     * Opens the repository in the store and shows its main window.
     */
    public static void openRepository(MTRepositoryConnection connection) {
        connection.open();
    }

    public static Version getVersion() {
        return VERSION;
    }

    public static int getClientBuild() {
        return CLIENT_BUILD;
    }

    public static AppData getAppData() {
        return appData;
    }

    /**
     * @return the main window of the open repository, or the repository manager when none is open
     */
    public static MainFrame getMainFrame() {
        return RepositoryManager.instance();
    }

    /**
     * @return the shell of the open repository; empty while none is open
     */
    public static Optional<Shell> getShell() {
        return Optional.empty();
    }
}
