package se.pelrabex.extensions.ui;

/**
 * A page of the Binder showing content of type T.
 */
public interface Page<T>
{
}
