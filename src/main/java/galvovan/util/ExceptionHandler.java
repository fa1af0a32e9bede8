package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.connection.MTConnectionLostException;
import se.pelrabex.extensions.ui.Shell;

/**
 * Shows errors to the user.
 */
public final class ExceptionHandler {

    private static final AtomicBoolean connectionLost = new AtomicBoolean();

    private ExceptionHandler() {
    }

    /**
     * Handles a lost server connection itself: the first one (until resetConnectionStatus) checks the
     * connection and, if it is still gone, shows the connection-lost dialog; later ones are dropped.
     *
     * @return true when the error was handled here, false for any other error
     */
    public static boolean handleThrowable(Throwable e) {
        Throwable cause = e;
        while (cause != null && !(cause instanceof MTConnectionLostException)) {
            cause = cause.getCause();
        }
        if (cause == null) {
            return false;
        }
        if (connectionLost.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(() -> {
                Optional<Shell> shell = Application.getShell();
                shell.ifPresent(s -> s.setBusy(true));
                ConnectionLostDialog.checkConnection(Application.getMainFrame(), () -> shell.ifPresent(s -> s.setBusy(false)));
            });
        }
        return true;
    }

    /**
     * Lets the next lost connection be handled again (called once the connection is back or given up).
     */
    public static void resetConnectionStatus() {
        connectionLost.set(false);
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
