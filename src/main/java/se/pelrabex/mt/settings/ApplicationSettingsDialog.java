/*
 * Shows the language panel and the object-info settings panel as tabs of one dialog. OK calls
 * saveSettings on the object-info panel and then disposes the dialog; Cancel and the window's
 * close box only dispose it, so that panel's changes are not saved. The language panel is created
 * as a new instance and no call is made on it here.
 */
package se.pelrabex.mt.settings;

import galvovan.gui.objectinfo.ObjectInfoSettings;
import galvovan.language.ApplicationLanguagePanel;
import galvovan.language.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * The program's settings, one tab per settings panel.
 */
public class ApplicationSettingsDialog extends UIDialog {

    /**
     * Fetched once when the class loads; every dialog shares it.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    public ApplicationSettingsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, since it creates tabs and the buttons.
        initComponents();
        tabs.addTab(langBundle.getString("ApplicationSettingsDialog.language"), new ApplicationLanguagePanel());
        // objectInfoSettings already exists here: field initializers run after super returns and
        // before the rest of the constructor, even though the field is declared last.
        tabs.addTab(langBundle.getString("ApplicationSettingsDialog.objectInfo"), objectInfoSettings);
    }

    private void save() {
        // Saving comes before dispose, so if saveSettings throws the dialog stays open.
        objectInfoSettings.saveSettings();
        dispose();
    }

    private void initComponents() {
        tabs = new JTabbedPane();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("Settings"));
        okButton.setText(langBundle.getString("Ok"));
        okButton.addActionListener((ActionEvent evt) -> save());
        cancelButton.setText(langBundle.getString("Cancel"));
        cancelButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // OK and Cancel are forced to the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, okButton, cancelButton);
        // The tabs start at 340 pixels high and take any extra height the dialog gets.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        pack();
    }

    private final ObjectInfoSettings objectInfoSettings = new ObjectInfoSettings();
    private JButton cancelButton;
    private JButton okButton;
    private JTabbedPane tabs;
}
