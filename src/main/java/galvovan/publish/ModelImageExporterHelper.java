/*
 * Lets the user save a model as an image file through a Swing save dialog whose file-type filters
 * come from the ModelImageExporter services marked visible in the UI. A model header is first
 * loaded on a background worker and then handed to the complete-model overload on the event
 * thread. The chosen filter decides both the file extension and which exporter renders. Rendering
 * passes the model's size, the shadow setting and a temporary directory to the exporter as
 * properties. The last used directory is kept in the application properties under saveAsImagePath.
 */
package galvovan.publish;

import galvovan.Application;
import galvovan.ApplicationProfileManager;
import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * Helper class containing code for exporting images.
 *
 */
public class ModelImageExporterHelper {

    /**
     * Fetched once at class initialisation and shared by every dialog this helper shows.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Exports a model to be rendered as PNG/SVG etc.
     *
     * @param model The model to export
     */
    public static void saveToImage(final MTModelHeader model) {
        // Loading runs off the event thread in doInBackground, while done() runs on the event
        // thread, where Swing dialogs are meant to be shown.
        new SwingWorker<MTCompleteModel, Double>() {

            @Override
            protected MTCompleteModel doInBackground() throws Exception {
                return model.load();
            }

            @Override
            protected void done() {
                try {
                    // get() returns the loaded model or rethrows a load failure as
                    // ExecutionException, which is only logged, so the user sees no dialog in that
                    // case.
                    saveToImage(get());
                } catch (InterruptedException | ExecutionException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to load model", ex);
                }
            }
        }.execute();
    }

    /**
     * Shows the save dialog for a loaded model and, on approval, writes it with the exporter whose
     * filter was chosen; it returns without writing if the dialog is cancelled or the user
     * declines to overwrite.
     */
    public static void saveToImage(MTCompleteModel model) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(langBundle.getString("Save_To_Image"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setApproveButtonText(langBundle.getString("Save"));
        // With the accept-all filter off, the selectable filters are only the exporter filters
        // added below, which the cast to FileNameExtensionFilter relies on.
        chooser.setAcceptAllFileFilterUsed(false);
        String path = ApplicationProperties.getProperty("saveAsImagePath");
        if (path == null) {
            path = System.getProperty("user.home");
        }
        chooser.setCurrentDirectory(new File(path));
        String filename = FileUtil.getAllowedFileName(model.getTitle());
        // Pre-fills the file name from the model title, reduced by FileUtil to an allowed name; no
        // extension is added yet.
        chooser.setSelectedFile(new File(path + "/" + filename));
        List<ModelImageExporter> exporterServices = ExtensionFramework.getServices(ModelImageExporter.class);
        // Ranks an exporter whose MIME type is image/png ahead of the one it is compared with, so
        // the PNG filter is moved toward the front of the dialog's list.
        Collections.sort(exporterServices, new Comparator<ModelImageExporter>() {

            @Override
            public int compare(ModelImageExporter o1, ModelImageExporter o2) {
                if ("image/png".equals(o1.getMimeType())) return -1;
                return 1;
            }
        });
        for (ModelImageExporter exporter : exporterServices) {
            if (exporter.isVisibleInUI()) {
                chooser.addChoosableFileFilter(exporter.getFilter());
            }
        }

        int result = chooser.showSaveDialog(Application.getMainFrame());

        if (result == JFileChooser.APPROVE_OPTION) {

            File file = chooser.getSelectedFile();
            FileNameExtensionFilter filter = (FileNameExtensionFilter) chooser
                    .getFileFilter();
            // Only the first extension of the chosen filter is used: with extensions {png},
            // /home/u/Plan becomes /home/u/Plan.png, while /home/u/Plan.png is left as is.
            String ext = filter.getExtensions()[0];

            if (!file.getAbsolutePath().endsWith("." + ext)) {
                file = new File(file.getAbsolutePath() + "." + ext);
            }

            if (file.exists()) {
                int replaceFileResult = JOptionPane.showConfirmDialog(Application.getMainFrame(), langBundle.getString("overwriteMsg"), langBundle.getString("overwriteTitle"), JOptionPane.YES_NO_OPTION);

                if (replaceFileResult != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // Stored only after the overwrite check passes, so a declined overwrite leaves the
            // remembered directory unchanged.
            ApplicationProperties.setProperty("saveAsImagePath", file.getParent());

            try {
                for (ModelImageExporter exporter : exporterServices) {
                    // Filters are matched with equals, and every exporter whose filter matches
                    // writes to the same file in turn.
                    if (filter.equals(exporter.getFilter())) {
                        renderWithImageExporter(exporter, model, file);
                    }
                }
            } catch (Exception ex) {
                // Any exception from rendering, including I/O errors, is reported to the user in a
                // dialog and also logged.
                JOptionPane.showMessageDialog(Application.getMainFrame(), langBundle.getString("The_image_could_not_be_written_to_the_requested_file"), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(ModelImageExporterHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Opening the FileOutputStream creates or truncates the target before the exporter writes
     * anything.
     */
    private static void renderWithImageExporter(ModelImageExporter exporter, MTCompleteModel model, File file) throws IOException {
        Rectangle bounds = model.getBounds();
        Properties props = new Properties();
        // Size runs from the origin to the far edge of the model bounds, so an offset is included:
        // bounds x=20 and width=300 give a width of 320 px.
        props.setProperty("width", new Length(bounds.getX() + bounds.getWidth(), Unit.PX).toCanonicalString());
        props.setProperty("height", new Length(bounds.getY() + bounds.getHeight(), Unit.PX).toCanonicalString());
        props.setProperty("use.shadows", ApplicationProfileManager.instance().isDrawShadows() ? "true" : "false");
        // A fresh temporary directory is handed to the exporter under fillImgDirectory and is
        // deleted in the finally block whether or not writing succeeds.
        Path fillImgDir = Files.createTempDirectory("ModelImageExporter");
        props.setProperty("fillImgDirectory", fillImgDir.toString());
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            exporter.write(model, ExtensionFramework.getStore().getCurrentLanguage(), out, props);
        } finally {
            FileUtil.deltree(fillImgDir.toFile());
        }
    }
}
