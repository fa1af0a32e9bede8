package se.pelrabex.mt.ui.dialog;

import galvovan.language.Babel;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/** Asks whether the changes of a window that is being closed should be saved. */
public final class CloseWindowDialog {

    private CloseWindowDialog() {
    }

    /** @return 0 to save, 1 to discard the changes, anything else to cancel the closing */
    public static int showDialog(Window parent) {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        String[] options = {
            langBundle.getString("Save"),
            langBundle.getString("CloseWindowDialog.discard"),
            langBundle.getString("Cancel")
        };
        return JOptionPane.showOptionDialog(parent, langBundle.getString("CloseWindowDialog.message"),
                langBundle.getString("CloseWindowDialog.title"), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    }
}
