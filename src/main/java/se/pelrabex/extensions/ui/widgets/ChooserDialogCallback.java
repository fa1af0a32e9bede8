package se.pelrabex.extensions.ui.widgets;

/**
 * Receives the values chosen in a chooser dialog, or its cancellation.
 */
public interface ChooserDialogCallback<T> extends ChooserCallback<T>
{
	void cancelled();
}
