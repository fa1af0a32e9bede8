package se.pelrabex.extensions.ui;

import javax.swing.JComponent;

/**
 * A page of the Binder showing content of type T.
 */
public interface Page<T>
{
	T getContent();

	/** A text that names the page's content, for Binder.findPageByTag. */
	String getTag();

	String getTitle();

	/** The component shown as the page's tab. */
	JComponent getComponent();

	/** Called when the page has been closed. */
	void dispose();
}
