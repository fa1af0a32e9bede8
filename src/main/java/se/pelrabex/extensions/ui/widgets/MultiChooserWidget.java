package se.pelrabex.extensions.ui.widgets;

import javax.swing.JComponent;

/**
 * An embeddable chooser of several values of type T.
 */
public interface MultiChooserWidget<T>
{
	JComponent getChooserComponent();

	void findChosenValues(ChooserCallback<T> callback);

	void reset();
}
