package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows errors to the user.
 */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * Logs the error and shows its message, with its trace to read or copy, over the main window.
     */
    public static void show(Throwable e) {
        Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, null, e);
        Runnable task = () -> {
            ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            JTextArea area = new JTextArea(trace.toString());
            area.setEditable(false);
            area.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(area);
            scroll.setPreferredSize(new Dimension(520, 200));
            JPanel panel = new JPanel(new java.awt.BorderLayout(0, 8));
            String message = e.getLocalizedMessage() == null ? e.getClass().getName() : e.getLocalizedMessage();
            panel.add(new JLabel(langBundle.getString("ExceptionHandler.message") + " " + message), java.awt.BorderLayout.NORTH);
            panel.add(scroll, java.awt.BorderLayout.CENTER);
            JOptionPane.showMessageDialog(Application.getMainFrame(), panel, langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
