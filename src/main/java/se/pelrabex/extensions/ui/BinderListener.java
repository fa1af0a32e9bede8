package se.pelrabex.extensions.ui;

/**
 * Listens to the pages of a Binder.
 */
public interface BinderListener
{
}
