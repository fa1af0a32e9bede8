package se.pelrabex.mt.ui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress bar with a message, hidden until progress is shown. Its methods may be called from any
 * thread.
 */
public class UIProgressBar extends JProgressBar {

    public UIProgressBar() {
        super(0, 100);
        setStringPainted(true);
        setVisible(false);
    }

    /** Shows the message with the percentage done, or with no percentage when percent is negative. */
    public void showProgress(String message, int percent) {
        onEdt(() -> {
            setString(message);
            setIndeterminate(percent < 0);
            setValue(Math.max(0, Math.min(100, percent)));
            setVisible(true);
        });
    }

    public void hideProgress() {
        onEdt(() -> setVisible(false));
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
