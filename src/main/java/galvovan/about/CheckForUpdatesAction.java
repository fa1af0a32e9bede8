/*
 * "Check for updates...": reads the update address now and shows NewVersionDialog for a newer version.
 */
package galvovan.about;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A menu action that runs the update check on a separate thread and reports the result on the
 * event dispatch thread.
 */
public class CheckForUpdatesAction extends AbstractAction {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    public CheckForUpdatesAction() {
        super(langBundle.getString("CheckForUpdates"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The check runs off the event dispatch thread so that reading the update address does not
        // freeze the UI. Each click starts a new thread, so two clicks run two checks.
        new Thread(() -> {
            UpdateChecker checker = new UpdateChecker();
            boolean read = checker.checkForUpdates();
            SwingUtilities.invokeLater(() -> {
                // NewVersionDialog opens only when the read succeeded and found a newer version;
                // otherwise a message says either that this is the latest version or that the
                // check failed.
                if (read && checker.isNewVersion()) {
                    new NewVersionDialog(checker).setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(Application.getMainFrame(),
                            langBundle.getString(read ? "CheckForUpdates.latest" : "CheckForUpdates.failed"),
                            langBundle.getString("CheckForUpdates"), JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }, "Update check").start();
    }
}
