package se.pelrabex.mt.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** File chooser helpers. */
public final class UISwingUtils {

    private UISwingUtils() {
    }

    /**
     * Lets the user pick one file or folder (JFileChooser selection mode) whose name ends with one
     * of the extensions (".bmt"). Null title or directory keep the chooser's defaults.
     *
     * @return the chosen file, or null when the chooser was cancelled
     */
    public static File selectFile(Component parent, int selectionMode, File directory, String title,
            String approveButtonText, String filterDescription, String[] extensions) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setFileSelectionMode(selectionMode);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        if (extensions != null && extensions.length > 0) {
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String name = f.getName().toLowerCase();
                    for (String ext : extensions) {
                        if (name.endsWith(ext.toLowerCase())) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return filterDescription + " (*" + String.join(", *", extensions) + ")";
                }
            });
        }
        if (chooser.showDialog(parent, approveButtonText) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
}
