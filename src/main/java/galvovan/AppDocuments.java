/*
 * Offers one Swing Action per bundled document type, each opening a file from the doc folder under
 * the working directory in the desktop's default program. The actions are built once, when the
 * enum is first used, with localized names and optional icons. If opening fails, a message dialog
 * is shown over the window that invoked the menu.
 */
package galvovan;

import galvovan.language.Babel;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Controls application documentation access.
 */
public class AppDocuments {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Document types
     */
    public enum AppDocType {

        /**
         * Only the user guide takes its file name from the language bundle, so each language can
         * ship its own PDF; the other two names are fixed.
         */
        USER_GUIDE(langBundle.getString("User_guide"), langBundle.getString("User_guide.pdf"), createIcon("book2.png")),
        LICENSE_AGREEMENT(langBundle.getString("License_agreement"), "EULA.pdf", null),
        SYSTEM_REQUIREMENTS(langBundle.getString("System_Requirements"), "System requirements.pdf", createIcon("stopwatch2.png"));
        private Action action;

        private AppDocType(String name, String docPath, Icon icon) {
            
            // The path comes from user.dir when the enum initializes, so a later change of working
            // directory does not affect it.
            final File file = new File(getDocsPath() + docPath);
            
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Window w = null;
                    if (e.getSource() instanceof AbstractButton) {
                        // Assumes the event source is a menu item inside a JPopupMenu; the
                        // invoker's window becomes the dialog parent, and any other source leaves
                        // it null.
                        w = SwingUtilities.getWindowAncestor(((JPopupMenu) ((AbstractButton) e.getSource()).getParent()).getInvoker());
                    }
                    launchFile(file, w);
                }
            };
            action.putValue(Action.NAME, name);
            action.putValue(Action.SMALL_ICON, icon);
        }

        public Action getAction() {
            return action;
        }
    }

    private static void launchFile(File toOpen, Window w) {
        try {
            Desktop.getDesktop().open(toOpen);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(w,
                    langBundle.getString("Could_not_open_file_in_default_program"),
                    langBundle.getString("No_default_program_found"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public static Action getOpenDocAction(AppDocType type) {
        return type.getAction();
    }

    private AppDocuments() {
    }

    private static String getDocsPath() {
        return System.getProperty("user.dir") + "/doc/";
    }

    private static Icon createIcon(String name) {
        try {
            return new HiDpiIcon(new URL("icon:t24/" + name));
        } catch (MalformedURLException ex) {
            // A bad URL yields a null icon, leaving the action without an icon, as
            // LICENSE_AGREEMENT has.
            return null;
        }
    }
}
