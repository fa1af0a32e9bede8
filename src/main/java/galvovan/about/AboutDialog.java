/*
 * Shows a fixed-size dialog with the program's icon, name, version and build, and the Java version
 * and operating system name. Texts come from the language bundle. The constructor fills the
 * version lines by formatting bundle patterns with values from Application and system properties,
 * then packs again to fit them.
 */
package galvovan.about;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The program's name, version and build, and the Java runtime it runs on.
 */
public class AboutDialog extends UIDialog {

    /**
     * Read once when the class loads, so every AboutDialog uses the bundle Babel returned at that
     * time.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        iconLabel.setIcon(new HiDpiIcon(URLS.createURL("icon:t32/about.png")));
        // The bundle pattern receives the version object and then the build number, so its
        // placeholders must accept them in that order; a mismatched conversion throws at runtime.
        versionLabel.setText(String.format(langBundle.getString("AboutDialog.version"),
                Application.getVersion(), Application.getClientBuild()));
        javaLabel.setText(String.format(langBundle.getString("AboutDialog.java"),
                System.getProperty("java.version"), System.getProperty("os.name")));
        // Packs again because the icon and texts set above change the labels' preferred sizes
        // after initComponents has already packed.
        pack();
    }

    private void initComponents() {
        iconLabel = new JLabel();
        nameLabel = new JLabel();
        versionLabel = new JLabel();
        javaLabel = new JLabel();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("galvovan.repository.viewer.menu.about"));
        // The dialog is not resizable, so the packed size is the final size.
        setResizable(false);
        nameLabel.setText(langBundle.getString("AboutDialog.name"));
        nameLabel.setFont(nameLabel.getFont().deriveFont(16f));
        closeButton.setText(langBundle.getString("Close"));
        closeButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(iconLabel)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameLabel)
                    .addComponent(versionLabel)
                    .addComponent(javaLabel)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(iconLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel)
                        .addGap(12, 12, 12)
                        .addComponent(versionLabel)
                        .addComponent(javaLabel)))
                .addGap(18, 18, 18)
                .addComponent(closeButton)
                .addContainerGap())
        );
        pack();
    }

    private JButton closeButton;
    private JLabel iconLabel;
    private JLabel javaLabel;
    private JLabel nameLabel;
    private JLabel versionLabel;
}
