/*
 * Builds a repository from a repository export file in two phases. A file is chosen through a
 * Swing dialog or passed to setExportFile, and validateExportFile then looks up the import
 * service, builds an import config and, if the file's version is compatible, reads an embedded
 * config.xml into configuration. startImport opens the given connection, maps the file's languages
 * and layer types onto the current repository and saves a timestamp. It then runs the import with
 * progress sent to the shared bar, applies the default color scheme and stores the model count.
 * startImport reuses the service set during validation, so validation has to run first.
 */
package galvovan.repository.manager;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.importservice.MTImportCallback;
import se.pelrabex.extensions.importservice.MTImportConfig;
import se.pelrabex.extensions.importservice.MTImportService;
import se.pelrabex.extensions.merge.MTMerger;
import se.pelrabex.extensions.merge.MergeDifferences;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTTimestamp;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.mt.ui.UIProgressBar;
import se.pelrabex.mt.ui.UISwingUtils;

/**
 * Auto import is a mechanism for creating a repository from a repository export
 * file.
 *
 */
public class AutoImporter {

    /**
     * Outcome of validateExportFile: NEWER_VERSION when the config reports an incompatible
     * version, ERROR when the file cannot be read as a zip, NO_FILE_SELECTED when no file is set.
     */
    public enum ValidationResult {
        NO_FILE_SELECTED,
        OK,
        NEWER_VERSION,
        ERROR
    }

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private final MTStore store;

    /**
     * Shared by validation and import; it is hidden after every import attempt and whenever
     * validation shows an error.
     */
    private final UIProgressBar pb;

    /**
     * Looked up in validateExportFile and used again by startImport without a second lookup.
     */
    private MTImportService importService;

    private File importFile;

    /**
     * Built during validation, then replaced in startImport by a new config for the actual run.
     */
    private MTImportConfig config;

    /**
     * Text of config.xml read during validation, or the value passed to setExportFile.
     */
    private String configuration;
    
    /**
     * True recreates every language of the export file in the repository; false maps a single
     * import language onto the current repository language.
     */
    private boolean createLanguages = true;

    public AutoImporter(UIProgressBar pb) {
        this.pb = pb;
        this.store = ExtensionFramework.getStore();
    }

    /**
     * Remembers the chosen file's folder under xmlImportPath; false means the dialog was
     * cancelled. The file is not validated here.
     */
    public boolean selectExportFile(Component invoker) {
        importFile = chooseFile(invoker);
        if (importFile != null) {
            ApplicationProperties.setProperty("xmlImportPath", importFile.getParent());
            return true;
        }
        return false;
    }
    
    public void setCreateLanguages(boolean createLanguages) {
        this.createLanguages = createLanguages;
    }

    public ValidationResult setExportFile(File exportFile, String configuration) {
        this.importFile = exportFile;
        ValidationResult result = validateExportFile();
        // Assigned after validation, so the caller's value replaces any config.xml text that
        // validation read.
        this.configuration = configuration;

        return result;
    }

    /**
     * Only reads the file and builds a config; nothing is written to any repository.
     */
    public ValidationResult validateExportFile() {
        ValidationResult result = ValidationResult.OK;
        if (importFile != null) {
            try {
                importService = ExtensionFramework.getService(MTImportService.class);
                if (importService == null) {
                    // This unchecked exception is not caught by the handler below, so a missing
                    // service reaches the caller.
                    throw new RuntimeException("No service found: " + MTImportService.class.getName());
                }

                config = importService.createConfig(importFile, false);
                // For an incompatible version config.xml is not read and configuration keeps its
                // earlier value.
                if (config.isCompatibleVersion()) {
                    readConfiguration(importFile);
                } else {
                    result =  ValidationResult.NEWER_VERSION; 
                }
            } catch (XMLStreamException | SAXException | IOException ex) {
                // ZipException is a subclass of IOException and gives ERROR without a message; any
                // other read or parse failure hides the progress bar and shows the error, and gives
                // ERROR too.
                result = ValidationResult.ERROR;
                if (!(ex instanceof ZipException)) {
                    pb.hideProgress();
                    ExceptionHandler.show(ex);
                }
            }

        } else {
            result = ValidationResult.NO_FILE_SELECTED;
        }
        return result;

    }

    /**
     * Needs a prior validateExportFile for importService. Every exception is shown through
     * ExceptionHandler, and the connection is closed and the progress bar hidden whatever happens.
     */
    public void startImport(MTRepositoryConnection rep) {
        try {
            pb.showProgress(langBundle.getString("Connecting_to_repository"), -1);
            rep.open();
            // Uses the one-argument createConfig, replacing the config built during validation.
            config = importService.createConfig(importFile);
            config.validateXMLFiles(p -> pb.showProgress(langBundle.getString("Validating_export_file"), p));
            config.setAlwaysOverwrite(true);
            // Both mappings must be on the config before runImport reads it.
            setupLanguages();
            setupLayers();

            // Saved before the import starts, keyed by a random UUID with the "mt-exp-imp" label
            // and titled with its own time in short date and time form.
            MTTimestamp ts = store.getCurrentRepository().createTimestamp(UUID.randomUUID().toString(), "mt-exp-imp");
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            ts.setTitle("Auto-import: " + df.format(ts.getTime()));
            ts.save();
            pb.showProgress(langBundle.getString("AutoImporter.importingData"), -1);
            importService.runImport(config, new MTImportCallback() {
                @Override
                public void update(String message, boolean indeterminate, int percent) {
                    // Indeterminate updates become -1, the same value used above to show progress
                    // with no percentage.
                    pb.showProgress(message, indeterminate ? -1 : percent);
                }

                @Override
                public <T> MTMerger.MergeResult conflict(MTMerger merger, Class<T> type, MergeDifferences<T> aDifferences) {
                    // Every merge conflict is answered with MERGED, so the import never stops for
                    // a decision.
                    return MTMerger.MergeResult.MERGED;
                }
            });
            setCurrentColorScheme();
            // Counts model IDs in the current workspace after the import and stores the count on
            // the connection.
            int modelCount = store.getCurrentWorkspace().findModelIDs().size();
            rep.setIntegerProperty("modelCount", modelCount);

        } catch (Exception ex) {
            ExceptionHandler.show(ex);
        } finally {
            rep.close();
            pb.hideProgress();
        }

    }

    /**
     * Returns the repository configuration (if found in the import file). The
     * configuration is embedded in the import file as config.xml.
     *
     * @return the repository configuration, or null if it was not found.
     */
    public String getConfiguration() {
        return configuration;
    }

    /**
     * Builds the map from import language UUID to repository language and hands it to the config.
     */
    private void setupLanguages() {
        Map<String, MTLanguage> langMap = new HashMap<>();
        MTLanguage repoLang = store.getCurrentLanguage();
        List<MTLanguage> importLanguages = config.getImportFileLanguages();
        
        if (!createLanguages) {
            // use the currently selected language for import, no matter what's
            // said in the import file.

            // pick the import language that best matches the repository locale
            // and map it to the current repository language.
            MTLanguage mappedLanguage = importLanguages.get(0); // default
            // An import language matches when its whole locale, its language code or its country
            // code equals the repository's. With repository locale sv/SE and imports en/US then
            // sv/FI, en/US fails all three tests and sv/FI matches on "sv". With no match, the
            // first import language is used.
            MTLocale repoLocale = repoLang.getLocale();
            for (MTLanguage importLanguage : importLanguages) {
                MTLocale importLocale = importLanguage.getLocale();
                if (importLocale.equals(repoLocale) || importLocale.getLanguageISOCode().equals(repoLocale.getLanguageISOCode())
                        || importLocale.getCountryISOCode().equals(repoLocale.getCountryISOCode())) {
                    mappedLanguage = importLanguage;
                    break;
                }
                
            }
                          
            langMap.put(mappedLanguage.getUUID(), repoLang);
        } else {
            // The first import language takes over the existing repository language, which gets
            // its title, locale, hyphenation dictionary and default flag and is saved. Each later
            // one becomes a new repository language that keeps the import UUID.
            for (int i = 0; i < importLanguages.size(); i++) {
                MTLanguage impLang = importLanguages.get(i);
                if (i == 0) {
                    langMap.put(impLang.getUUID(), repoLang);

                    repoLang.setTitle(impLang.getTitle());
                    repoLang.setLocale(impLang.getLocale());
                    repoLang.setHyphenationDictionary(impLang.getHyphenationDictionary());

                    if (impLang.isDefaultLanguage()) {
                        repoLang.setAsDefaultLanguage();
                    }
                    repoLang.save();
                } else {
                    MTLanguage newRepoLang = store.getCurrentRepository().createLanguage();
                    newRepoLang.setUUID(UUID.fromString(impLang.getUUID()));
                    newRepoLang.setTitle(impLang.getTitle());
                    newRepoLang.setLocale(impLang.getLocale());
                    newRepoLang.setHyphenationDictionary(impLang.getHyphenationDictionary());

                    if (impLang.isDefaultLanguage()) {
                        newRepoLang.setAsDefaultLanguage();
                    }

                    langMap.put(impLang.getUUID(), newRepoLang);
                }

            }
        }
        config.setLanguageMapping(langMap);
    }

    /**
     * Maps each layer type in the file to itself by UUID. If reading fails, the error is logged
     * and the map is set with the entries read before the failure.
     */
    private void setupLayers() {
        Map<String, MTLayerType> layerMap = new HashMap<>();
        try {
            for (MTLayerType importType : config.getImportFileLayerTypes()) {
                layerMap.put(importType.getUUID(), importType);
            }
        } catch (XMLStreamException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        config.setLayerTypeMapping(layerMap);
    }

    /**
     * Changes the repository's scheme only when the file names a default scheme and the server has
     * one with that title.
     */
    private void setCurrentColorScheme() {
        String defaultColorSchemeTitle = config.getDefaultColorSchemeTitle();
        if (defaultColorSchemeTitle != null) {
            MTColorSchemeHeader scheme = store.getServer().findColorScheme(defaultColorSchemeTitle);
            if (scheme != null) {
                store.getCurrentRepository().setColorScheme(scheme);
                store.getCurrentRepository().save();
            }
        }
    }

    /**
     * Opens over the invoker's window and offers only .bmt files.
     */
    private File chooseFile(Component invoker) {
        Window w = SwingUtilities.getWindowAncestor(invoker);
        return UISwingUtils.selectFile(w, JFileChooser.FILES_ONLY, null, langBundle.getString("Create_from_export_file"), langBundle.getString("Create"), "MT Export", new String[]{".bmt"});
    }

    /**
     * Copies config.xml line by line using the platform default charset. Every line, the last
     * included, ends in "\n", so "\r\n" endings become "\n". An absent entry leaves configuration
     * unchanged, an invalid zip is ignored, and other IO errors propagate.
     */
    private void readConfiguration(File file) throws IOException {
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry configEntry = zipFile.getEntry("config.xml");
            if (configEntry != null) {
                StringBuilder b;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(zipFile.getInputStream(configEntry)))) {
                    String line;
                    b = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        b.append(line);
                        b.append("\n");
                    }
                }
                
                configuration = b.toString();
            }
        } catch (ZipException e) {
            // ignore, invalid zip file
        }
    }
}
