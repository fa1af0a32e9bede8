package se.pelrabex.extensions.ui;

/**
 * Listens to the pages of a Binder.
 */
public interface BinderListener
{
	/** The selected page has changed; null when no page is open. */
	void pageSelected(Page<?> page);
}
