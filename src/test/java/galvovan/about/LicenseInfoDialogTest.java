/*
 * Builds the licence dialog on the event thread, checks the demo values in its table, then shows
 * it and asks to change the licence. A key is typed into the dialog that asks for it and OK is
 * pressed; the test waits for the refusal message, closes it and expects the licence dialog to be
 * hidden by then.
 */
package galvovan.about;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Dialog;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseInfoDialogTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void theDemoLicenceIsShownAndAChangedKeyIsRefused() throws Exception {
        // The one-element array lets the lambda run on the event thread hand the dialog back.
        LicenseInfoDialog[] dialog = new LicenseInfoDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new LicenseInfoDialog(RepositoryManager.instance(), false));
        JTable table = TestApp.find(dialog[0].getContentPane(), JTable.class, t -> true);
        // Row 2 of the value column holds "DEMO" and row 5 "-".
        assertEquals("DEMO", table.getValueAt(2, 1));
        assertEquals("-", table.getValueAt(5, 1));

        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        TestApp.waitForWindow(w -> w == dialog[0]);
        javax.swing.AbstractButton change = TestApp.find(dialog[0], javax.swing.AbstractButton.class, b -> "Change license information".equals(b.getText()));
        // Queued with invokeLater so the test thread can go on looking for the dialog that the
        // click opens.
        SwingUtilities.invokeLater(change::doClick);
        Dialog ask = (Dialog) TestApp.waitForWindow(w -> w instanceof Dialog && TestApp.find(w, JTextField.class, f -> true) != null);
        JTextField key = TestApp.find(ask, JTextField.class, f -> true);
        SwingUtilities.invokeAndWait(() -> key.setText("AAAA-BBBB-CCCC"));
        javax.swing.AbstractButton ok = TestApp.find(ask, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText()));
        SwingUtilities.invokeLater(ok::doClick);
        // The key dialog is excluded so only the window with the "not accepted" message matches.
        Dialog refused = (Dialog) TestApp.waitForWindow(w -> w instanceof Dialog && w != ask
                && TestApp.find(w, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("not accepted")) != null);
        SwingUtilities.invokeAndWait(refused::dispose);
        // By the time the refusal is closed the licence dialog is expected to be hidden.
        assertFalse(dialog[0].isVisible());
    }
}
