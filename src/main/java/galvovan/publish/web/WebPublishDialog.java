/*
 * Lets the user pick one publish profile and one upload profile, gathered from every registered
 * locator and upload service, and start a web publication. Starting closes this modal dialog,
 * opens a progress dialog and runs, on a new thread, the first publish service that accepts the
 * profile. The nested Progress class passes that service's progress calls to the progress dialog
 * and carries the Cancel request back through a shared flag. TitleRenderer shows both kinds of
 * profile by their titles.
 */
package galvovan.publish.web;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.MultilineProgressBarDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Publishes the open workspace to the web: a publish profile, an upload profile and whether the
 * subscribers of the published models are notified; the progress shows while it runs.
 */
public class WebPublishDialog extends UIDialog {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final Frame owner;

    /**
     * The dialog is modal, so setVisible returns only after it has been closed.
     */
    public static void showDialog(Frame owner) {
        WebPublishDialog dialog = new WebPublishDialog(owner);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    private WebPublishDialog(Frame owner) {
        super(owner, true);
        this.owner = owner;
        initComponents();
        DefaultComboBoxModel<PublishProfile> profiles = new DefaultComboBoxModel<>();
        for (PublishProfileLocatorService locator : ExtensionFramework.getServices(PublishProfileLocatorService.class)) {
            // Profiles from all locators go into one list, in service order.
            locator.findProfiles().forEach(profiles::addElement);
        }
        profileCombo.setModel(profiles);
        DefaultComboBoxModel<UploadProfile> uploads = new DefaultComboBoxModel<>();
        for (UploadService service : ExtensionFramework.getServices(UploadService.class)) {
            try {
                // A service that fails to load is logged and skipped; the other services still
                // fill the list.
                service.loadProfiles().forEach(uploads::addElement);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        uploadCombo.setModel(uploads);
        profileCombo.setRenderer(new TitleRenderer());
        uploadCombo.setRenderer(new TitleRenderer());
        // Publishing needs both a publish profile and an upload profile. A DefaultComboBoxModel
        // selects its first element, so whenever the button is enabled both selections are set.
        publishButton.setEnabled(profiles.getSize() > 0 && uploads.getSize() > 0);
    }

    private void publish() {
        // The choices are taken before the dialog closes and are handed to the worker thread.
        PublishProfile profile = (PublishProfile) profileCombo.getSelectedItem();
        UploadProfile upload = (UploadProfile) uploadCombo.getSelectedItem();
        boolean notify = notifyCheckBox.isSelected();
        dispose();
        Progress progress = new Progress();
        MultilineProgressBarDialog.createDialog(progress, owner);
        // Runs off the event thread so the progress dialog stays responsive while pages are
        // written and uploaded.
        new Thread(() -> {
            progress.setDialogTitle(langBundle.getString("WebPublishDialog.title"));
            // visible before the first layout: the wrapping text keeps its width, so a button shown later is cut off
            progress.setCancelButtonVisible(true);
            progress.showDialog();
            try {
                // Only the first compatible service publishes; the return ends the search. Each
                // call gets fresh empty properties and overrides, so the profile's own settings
                // apply unchanged.
                for (PublishService service : ExtensionFramework.getServices(PublishService.class)) {
                    if (service.isCompatible(profile)) {
                        service.publish(profile, upload, progress, new HashMap<>(), notify, new HashMap<>());
                        return;
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a CustomPublishException, closes the progress dialog and
                // shows the error.
                progress.exception(ex);
            }
        }).start();
    }

    /** Shows the publication's steps in the progress dialog; Cancel asks the publication to stop. */
    private static class Progress extends DefaultProgressBarMediator implements ProgressCallback {

        /**
         * Volatile because Cancel sets it on the event thread while the publishing thread polls it
         * through isUserAborting.
         */
        private volatile boolean aborting;
        /**
         * Starts at 1 so a startStep call before startProgress cannot divide by zero.
         */
        private int steps = 1;

        @Override
        public void doCancel() {
            // The publication sees the flag only at its next check, which in HtmlPublishService
            // comes after the current model page.
            aborting = true;
            hideDialog(true);
        }

        @Override
        public void startProgress(int steps) {
            this.steps = steps;
        }

        @Override
        public void startStep(int step, String description, boolean indeterminate) {
            setProgressText(description);
            setIndeterminate(indeterminate);
            // Each step starts at its share of the bar; with 2 steps, step 0 starts at 0 and step
            // 1 at 50.
            setProgress(100 * step / steps);
        }

        @Override
        public void stepProgress(int percent) {
            setIndeterminate(false);
            // The percent goes to the bar as it is, not scaled into the current step's share.
            setProgress(percent);
        }

        @Override
        public void stepDescription(String description) {
            setProgressText(description);
        }

        @Override
        public void finished() {
            setIndeterminate(false);
            setProgress(100);
            setProgressText(langBundle.getString("Finished"));
            // The Cancel button becomes Close; clicking it then runs doCancel, which only hides
            // the dialog because the publication has already returned.
            mDialog.setCancelButtonText(langBundle.getString("Close"));
            setCancelButtonVisible(true);
        }

        @Override
        public boolean isUserAborting() {
            return aborting;
        }

        @Override
        public void aborted() {
            // The publication stopped at the user's request, so the dialog just closes.
            hideDialog(true);
        }

        @Override
        public void exception(Exception ex) {
            hideDialog(true);
            ExceptionHandler.show(ex);
        }

        @Override
        public void log(String msg) {
            Logger.getLogger(getClass().getName()).log(Level.INFO, msg);
        }

        @Override
        public boolean isGUI() {
            return true;
        }

        @Override
        public void logWarning(String msg) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, msg);
        }
    }

    private static class TitleRenderer extends se.pelrabex.mt.ui.renderers.UIListCellRenderer {

        @Override
        public void updateRendererComponent(JLabel label, Object value) {
            // Values of neither type, including null when nothing is selected, show as empty text.
            label.setText(value instanceof PublishProfile ? ((PublishProfile) value).getTitle()
                    : value instanceof UploadProfile ? ((UploadProfile) value).getTitle() : "");
        }
    }

    /**
     * Builds the layout: labels and combo boxes in two aligned rows, the notify checkbox, then
     * Publish and Cancel aligned to the right.
     */
    private void initComponents() {
        profileLabel = new JLabel();
        profileCombo = new JComboBox<>();
        uploadLabel = new JLabel();
        uploadCombo = new JComboBox<>();
        notifyCheckBox = new JCheckBox();
        publishButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("WebPublishDialog.title"));
        profileLabel.setText(langBundle.getString("WebPublishDialog.profile"));
        uploadLabel.setText(langBundle.getString("WebPublishDialog.upload"));
        notifyCheckBox.setText(langBundle.getString("WebPublishDialog.notify"));
        publishButton.setText(langBundle.getString("WebPublishDialog.publish"));
        publishButton.addActionListener((ActionEvent evt) -> publish());
        cancelButton.setText(langBundle.getString("Cancel"));
        // Cancel closes the dialog without publishing.
        cancelButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The combo boxes have a preferred width of 260 and grow with the dialog; the button row
        // is aligned to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(profileLabel)
                            .addComponent(uploadLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(profileCombo, 0, 260, Short.MAX_VALUE)
                            .addComponent(uploadCombo, 0, 260, Short.MAX_VALUE)))
                    .addComponent(notifyCheckBox)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(publishButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // Gives Publish and Cancel the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, publishButton, cancelButton);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(profileLabel)
                    .addComponent(profileCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(uploadLabel)
                    .addComponent(uploadCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(notifyCheckBox)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(publishButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Components created by initComponents; the constructor and publish use the combo boxes, the
     * checkbox and the Publish button.
     */
    private JButton cancelButton;
    private JCheckBox notifyCheckBox;
    private JButton publishButton;
    private JComboBox<PublishProfile> profileCombo;
    private JLabel profileLabel;
    private JComboBox<UploadProfile> uploadCombo;
    private JLabel uploadLabel;
}
