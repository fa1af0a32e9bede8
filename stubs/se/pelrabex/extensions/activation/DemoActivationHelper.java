/*
 * Stand-in for the licence server's activation dialog: it asks for a licence key and refuses every key,
 * as a licence server that cannot be reached would.
 */
package se.pelrabex.extensions.activation;

import galvovan.language.Babel;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class DemoActivationHelper implements ActivationHelper {

    @Override
    public void showActivationDialog(Window owner) {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        String key = JOptionPane.showInputDialog(owner, langBundle.getString("Activation.enterKey"),
                langBundle.getString("LicenseInfo.ChangeLicenseInformation"), JOptionPane.QUESTION_MESSAGE);
        if (key != null) {
            JOptionPane.showMessageDialog(owner, langBundle.getString("Activation.refused"),
                    langBundle.getString("LicenseInfo.ChangeLicenseInformation"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
