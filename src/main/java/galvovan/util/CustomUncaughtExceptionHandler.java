package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;

import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.ShellNotificationHTML;
import se.pelrabex.mt.support.ErrorReportDialog;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private long lastExceptionTime = 0;

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.getLogger(CustomUncaughtExceptionHandler.class.getName())
                .log(Level.SEVERE, "Caught uncaught exception. Showing exception handler.", e);

        if (ExceptionHandler.handleThrowable(e)) {
            return;
        }

        long curTime = System.nanoTime();

        // one second in nanoseconds, the unit of System.nanoTime()
        if ((curTime - lastExceptionTime) >= 1_000_000_000L) {
            // last exception was shown a second or more ago, show new message
            try {
                Optional<Shell> shell = Application.getShell();
                if (shell.isPresent()) {
                    String title = langBundle.getString("An_error_has_unfortunately_occurred.");
                    String body = langBundle.getString("Please_take_some_time...");

                    ShellNotificationHTML msg = ShellNotificationHTML.create().paragraph(body).link(langBundle.getString("Report...")+"               ", 0, id -> {
                        Activation activation = ExtensionFramework.getService(Activation.class);
                        ErrorReportDialog dialog = new ErrorReportDialog(Application.getMainFrame(), activation, e);
                        dialog.setLocationRelativeTo(Application.getMainFrame());
                        dialog.setVisible(true);
                    });
                    shell.get().addNotification(ShellNotification.newShellNotification(
                            ShellNotification.Category.ERROR, title, msg
                    ));
                }
            } catch (Throwable t) {
                //there is probably some big problem with constructing the
                //notification message
                //=> just show the exception
                ExceptionHandler.show(e);
            }
        } else {
            //last exception was shown to the user less than a second ago
            //=> show this one in a dialog instead of another notification
            ExceptionHandler.show(e);
        }
        //update last exception time for next call:
        lastExceptionTime = System.nanoTime();
    }

    public void handle(Throwable e) {
        uncaughtException(Thread.currentThread(), e);
    }
}
