/*
 * Callbacks for a progress dialog: the dialog is handed over once, then button presses arrive.
 */
package galvovan.util.progressbar;

public interface IProgressBarMediator 
{

	/**
	 * Setup the progress bar dialog
	 */
	void setProgressBarDialog(IProgressBarDialog aDialog);
	
	/**
	 * Called when the cancel button has been pressed.
	 */
	void doCancel();

	/**
	 * Called when the ok button , if visible, has been pressed.
	 */
	void doOk();
	
}
