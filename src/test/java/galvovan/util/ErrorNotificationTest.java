/*
 * Checks the application's error handling. Two errors passed quickly to a
 * CustomUncaughtExceptionHandler must open a dialog titled Error, while an error more than a
 * second later must not. ExceptionHandler.handleThrowable must return false for an unrelated error
 * and true for a connection-lost exception, whether thrown directly or as a cause. Two such calls
 * must show only one ConnectionLostDialog, which closes on Exit.
 */
package galvovan.util;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.connection.MTConnectionLostException;

class ErrorNotificationTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static boolean errorDialogShowing() {
        for (Window w : Window.getWindows()) {
            // Only showing dialogs count, so a disposed one is not found.
            if (w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    void aSecondErrorWithinASecondIsShownInADialogAndAfterASecondNotAgain() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtExceptionHandler);
        CustomUncaughtExceptionHandler handler = new CustomUncaughtExceptionHandler();
        handler.handle(new IllegalStateException("first"));
        handler.handle(new IllegalStateException("second"));
        Dialog d = (Dialog) TestApp.waitForWindow(w -> w instanceof Dialog && "Error".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(d::dispose);
        // Just over a second, so the third error falls outside the one-second window after the
        // earlier ones.
        Thread.sleep(1100);
        // a second later the error is a notification again (no main window here, so only logged)
        handler.handle(new IllegalStateException("third"));
        Thread.sleep(300);
        // The empty invokeAndWait returns only after events queued before it have run, so a dialog
        // the third error queued would already be showing.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(errorDialogShowing());
    }

    @Test
    void aLostConnectionIsHandledOnceUntilReset() throws Exception {
        assertFalse(ExceptionHandler.handleThrowable(new IllegalStateException("other")));
        // The connection-lost exception is only the cause here, so it must be found by looking
        // through causes.
        assertTrue(ExceptionHandler.handleThrowable(new RuntimeException(new MTConnectionLostException("gone"))));
        assertTrue(ExceptionHandler.handleThrowable(new MTConnectionLostException("gone again")));
        Window dialog = TestApp.waitForWindow(w -> w instanceof ConnectionLostDialog);
        // Leaves time for a second dialog to appear if the second call opened one.
        Thread.sleep(300);
        long shown = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof ConnectionLostDialog && w.isShowing()).count();
        assertEquals(1, shown);
        TestApp.click(dialog, "Exit");
        assertFalse(dialog.isShowing());
    }
}
