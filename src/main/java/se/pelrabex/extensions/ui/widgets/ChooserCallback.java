package se.pelrabex.extensions.ui.widgets;

import java.util.List;

/**
 * Receives the values chosen in a chooser.
 */
public interface ChooserCallback<T>
{
	void done(List<T> chosenValue);
}
