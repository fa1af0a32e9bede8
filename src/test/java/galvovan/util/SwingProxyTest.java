/*
 * Checks that SwingProxy.newSwingProxy returns an object of the given interface whose calls run on
 * or off the event dispatch thread, as the SwingProxyThread annotation on the implementing method
 * says. It also checks that a progress dialog shown from the test thread lets that thread carry
 * on, shows its Cancel button and closes when Cancel calls the overridden doCancel.
 */
package galvovan.util;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SwingProxyTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    public static class OnEDT implements Runnable {
        /**
         * An AtomicBoolean, because it is written on the EDT and read on the test thread.
         */
        final AtomicBoolean ranOnEDT = new AtomicBoolean();

        @SwingProxyThread(onEDT = true)
        @Override
        public void run() {
            ranOnEDT.set(SwingUtilities.isEventDispatchThread());
        }
    }

    public static class OffEDT implements Supplier<Boolean> {
        @SwingProxyThread(onEDT = false)
        @Override
        public Boolean get() {
            return SwingUtilities.isEventDispatchThread();
        }
    }

    @Test
    void callsRunOnTheThreadTheirMethodNames() throws Exception {
        OnEDT target = new OnEDT();
        SwingProxy.newSwingProxy((Runnable) target).run();
        // run may only be queued, so this waits for the EDT to work through everything queued
        // before it.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(target.ranOnEDT.get());
        Supplier<Boolean> off = SwingProxy.newSwingProxy(new OffEDT());
        // Starts as true, so the assertion fails unless get really ran and returned false.
        boolean[] onEDT = {true};
        // Called from the EDT, so a false result shows the proxy moved the call to another thread.
        SwingUtilities.invokeAndWait(() -> onEDT[0] = off.get());
        assertFalse(onEDT[0]);
    }

    @Test
    void aModalProgressDialogShownFromAWorkerDoesNotBlockItAndClosesOnCancel() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        DefaultProgressBarMediator mediator = new DefaultProgressBarMediator() {
            @Override
            public void doCancel() {
                cancelled.set(true);
                // Closing the dialog is left to this override; the assertion at the end expects
                // the dialog to be gone.
                hideDialog(true);
            }
        };
        ProgressBarDialog.createDialog(mediator, (JFrame) null);
        // Called from the test thread; returning here shows that the modal dialog does not block
        // its caller.
        mediator.showDialog();
        Dialog dialog = (Dialog) TestApp.waitForWindow(w -> w instanceof ProgressBarDialog && "Progress".equals(((Dialog) w).getTitle()));
        mediator.setCancelButtonVisible(true);
        mediator.setProgress(60);
        // Flushes the queued updates so the Cancel button's visibility is current before it is
        // checked.
        SwingUtilities.invokeAndWait(() -> { });
        JButton cancel = TestApp.find(dialog, JButton.class, b -> "Cancel".equals(b.getText()));
        assertTrue(cancel.isVisible());
        TestApp.click(dialog, "Cancel");
        assertTrue(cancelled.get());
        assertFalse(dialog.isShowing());
    }
}
