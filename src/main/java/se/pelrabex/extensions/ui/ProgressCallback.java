package se.pelrabex.extensions.ui;

/**
 * Receives the progress of a long job made of steps; may be called from any thread.
 */
public interface ProgressCallback
{
	void startProgress(int steps);

	void startStep(int step, String description, boolean indeterminate);

	void stepProgress(int percent);

	void stepDescription(String description);

	void finished();

	boolean isUserAborting();

	void aborted();

	void exception(Exception ex);

	void log(String msg);

	boolean isGUI();

	void logWarning(String msg);
}
