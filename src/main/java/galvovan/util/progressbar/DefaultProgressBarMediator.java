/*
 * Base mediator that a progress task extends: once handed its dialog it resets the dialog to a
 * plain zero-progress state, then forwards each display call to it. It owns no widgets and keeps
 * only the dialog reference, so every forwarding method needs setProgressBarDialog to have run
 * first. Subclasses supply the reactions to OK and Cancel.
 */
package galvovan.util.progressbar;

import galvovan.language.Babel;
import galvovan.util.SwingProxyThread;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class DefaultProgressBarMediator implements IProgressBarMediator {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Null until setProgressBarDialog runs, so a forwarding call made before then dereferences
     * null; protected so subclasses can drive the dialog directly.
     */
    protected IProgressBarDialog mDialog;

    /**
     * Both button callbacks do nothing here, so OK and Cancel have no effect unless a subclass
     * overrides them.
     */
    @Override
    public void doOk() {
    }

    @Override
    public void doCancel() {
    }

    @Override
    public void setProgressBarDialog(IProgressBarDialog aDialog) {
        // Stored before the reset is built because the runnable reads this field, not the
        // parameter.
        mDialog = aDialog;
        
        // The dialog calls are proxied onto the EDT, so avoid running them directly from it
        Runnable r = new Runnable() {
            public void run() {
                mDialog.setOkButtonVisible(false);
                mDialog.setCancelButtonVisible(false);
                mDialog.setIndeterminate(false);
                mDialog.setDialogTitle("Progress");
                mDialog.setProgressText(langBundle.getString("Working..."));
                mDialog.setProgress(0);
            }
        };
        
        // createDialog calls this on the event dispatch thread, so there the reset runs on a fresh
        // thread and this method returns before the reset has finished.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(r).start();
        } else {
            r.run();
        }
    }

    /**
     * Every forwarder is marked onEDT = false for the SwingProxy that createDialog wraps around
     * the mediator.
     */
    @SwingProxyThread(onEDT = false)
    public void showDialog() {
        mDialog.showDialog();
    }
    
    @SwingProxyThread(onEDT = false)
    public void hideDialog(boolean dispose) {
        mDialog.hideDialog(dispose);
    }

    @SwingProxyThread(onEDT = false)
    public void setOkButtonVisible(boolean aVisible) {
        mDialog.setOkButtonVisible(aVisible);
    }

    @SwingProxyThread(onEDT = false)
    public void setCancelButtonVisible(boolean aVisible) {
        mDialog.setCancelButtonVisible(aVisible);
    }

    @SwingProxyThread(onEDT = false)
    public void setIndeterminate(boolean aIndeterminate) {
        mDialog.setIndeterminate(aIndeterminate);
    }

    @SwingProxyThread(onEDT = false)
    public void setDialogTitle(String aTitle) {
        mDialog.setDialogTitle(aTitle);
    }

    @SwingProxyThread(onEDT = false)
    public void setProgressText(String aText) {
        mDialog.setProgressText(aText);
    }

    @SwingProxyThread(onEDT = false)
    public void setDefaultButton(int aButton) {
        mDialog.setDefaultButton(aButton);
    }

    @SwingProxyThread(onEDT = false)
    public void setOkButtonText(String aText) {
        mDialog.setOKButtonText(aText);
    }

    @SwingProxyThread(onEDT = false)
    public void setProgress(int aProgress) {
        mDialog.setProgress(aProgress);
    }
}
