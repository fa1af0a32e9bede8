package se.pelrabex.extensions.activation;

import java.awt.Window;

/**
 * Shows the dialog that changes the licence information.
 */
public interface ActivationHelper
{
	void showActivationDialog(Window owner);
}
