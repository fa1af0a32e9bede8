/*
 * Shows a description as white label text on a solid background. Its confirm, cancel and hide
 * handlers do nothing, so the popup only displays information.
 */
package galvovan.publish.wizard;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.dialog.UIPopup;

public class NewFeatureInfoPopUp extends UIPopup {

    private final Color BACKGROUND_COLOR = new Color(0, 121, 129, 255);

    public NewFeatureInfoPopUp(UIDialog parentDialog, String description) {
        super(parentDialog, false, true);

        setLayout(new MigLayout("insets 0 5 0 15, fill"));
        setBackgroundColor(BACKGROUND_COLOR);
        // The border colour has alpha 0, so the border is fully transparent.
        setBorderColor(new Color(0, 0, 0, 0));

        final JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("insets 0 0 0 0"));

        final JLabel label = new JLabel(description);
        label.setForeground(new Color(255, 255, 255, 255));

        panel.setBackground(BACKGROUND_COLOR);

        // growx lets the label, and below it the panel, fill the popup's width.
        panel.add(label, "growx");

        add(panel, "growx");
    }

    @Override
    protected void onConfirm() {
        // Do nothing...
    }

    protected void onCancel() {
        // Do nothing...

    }

    protected void onHide() {
        // Do nothing...

    }

}
