/*
 * Passes the owner, a frame or a dialog, and the modality straight to JDialog.
 */
package se.pelrabex.mt.ui.dialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/** The base of the program's dialogs. */
public class UIDialog extends JDialog {

    public UIDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public UIDialog(Dialog parent, boolean modal) {
        super(parent, modal);
    }
}
