package galvovan;

import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;
import galvovan.shell.MainWindow;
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
import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.documentservice.FolderDocumentService;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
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

    private Application() {
    }

    public static void main(String[] args) {
        try {
            start();
        } catch (Exception ex) {
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "The extension framework could not start", ex);
            System.exit(1);
        }
        if (args.length > 0) {
            System.exit(galvovan.cli.CLIRunner.run(args));
        }
        SwingUtilities.invokeLater(() -> RepositoryManager.instance().setVisible(true));
    }

    /**
     * Everything of the start before the first window: URL protocols, data folders, proxy, language,
     * the extension framework and the program's services.
     */
    static void start() throws BundleException {
        // the program's AWT and JavaFX load the same GTK
        System.setProperty("jdk.gtk.version", "3");
        URL.setURLStreamHandlerFactory(new CustomURLStreamHandlerFactory());
        AppData appData = new AppData(getVersion());
        SettingsProxySelector.install(new ApplicationProfileProxySettings());
        Babel.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(new galvovan.util.CustomUncaughtExceptionHandler());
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
        ExtensionFramework.register(se.pelrabex.extensions.exportservice.MTExportService.class, new se.pelrabex.extensions.exportservice.MTExportService());
        ExtensionFramework.register(se.pelrabex.extensions.importservice.MTImportService.class, new se.pelrabex.extensions.importservice.MTImportService());
        ExtensionFramework.register(se.pelrabex.extensions.actions.CommandLineTask.class, new galvovan.cli.ExportAllTask());
        ExtensionFramework.register(DocumentService.class, new FolderDocumentService());
        ExtensionFramework.register(se.pelrabex.extensions.ui.widgets.WidgetFactory.class, new galvovan.widgets.DefaultWidgetFactory());
        ExtensionFramework.register(se.pelrabex.mt.graph.ModelOrderGenerator.class, new se.pelrabex.mt.graph.ModelOrderGenerator());
        ExtensionFramework.register(se.pelrabex.extensions.imageexport.ModelImageExporter.class, new galvovan.publish.PngModelImageExporter());
        ExtensionFramework.register(se.pelrabex.extensions.publish.PublishService.class, new galvovan.publish.web.HtmlPublishService());
        ExtensionFramework.register(se.pelrabex.extensions.publish.PublishProfileLocatorService.class, new galvovan.publish.web.WebPublishProfileLocator());
        ExtensionFramework.register(se.pelrabex.extensions.uploadservice.UploadService.class, new galvovan.publish.web.FolderUploadService());
        ExtensionFramework.register(se.pelrabex.extensions.publish.PublishActions.class, new galvovan.publish.PublicationNotifierActions());
    }

    /**
     * Opens the repository in the store and shows its main window.
     */
    public static void openRepository(MTRepositoryConnection connection) {
        MainWindow.open(connection);
    }

    /**
     * Closes the main window and its repository and shows the repository manager again; askToSave: pages
     * with unsaved changes ask first (not when the connection is lost), exit: end the program instead.
     */
    public static void closeWorkspace(boolean askToSave, boolean exit) {
        MainWindow window = MainWindow.getInstance();
        if (window != null) {
            window.close(askToSave, exit);
        }
    }

    /**
     * Opens the model as a page of the main window, or selects its page.
     */
    public static void open(MTModelHeader model) {
        getShell().ifPresent(shell -> shell.open(model));
    }

    /**
     * Selects the symbol in a model of the main window where it is used, opening that model if needed.
     */
    public static void open(MTSymbolHeader symbol) {
        MainWindow window = MainWindow.getInstance();
        if (window != null) {
            window.open(symbol);
        }
    }

    public static Version getVersion() {
        return VERSION;
    }

    public static int getClientBuild() {
        return CLIENT_BUILD;
    }

    /**
     * @return the main window of the open repository, or the repository manager when none is open
     */
    public static MainFrame getMainFrame() {
        MainWindow window = MainWindow.getInstance();
        return window != null ? window : RepositoryManager.instance();
    }

    /**
     * @return the shell of the open repository; empty while none is open
     */
    public static Optional<Shell> getShell() {
        return Optional.ofNullable(MainWindow.getInstance()).map(MainWindow::getShell);
    }
}
