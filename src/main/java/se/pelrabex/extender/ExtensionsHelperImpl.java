package se.pelrabex.extender;

import org.osgi.framework.BundleContext;

/**
 * Helps program parts reach the extension framework through the bundle context they are given.
 */
public class ExtensionsHelperImpl {

    private final BundleContext context;

    public ExtensionsHelperImpl(BundleContext context) {
        this.context = context;
    }
}
