package extbundle;

import java.util.Hashtable;
import java.util.List;

import javax.swing.JMenuItem;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.ui.HelpActionProvider;

/**
 * The activator of a bundle jar, built by a test, that adds one help item.
 */
public class HelpBundleActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        context.registerService(HelpActionProvider.class.getName(), new HelpActionProvider() {
            @Override
            public List<JMenuItem> getHelpItems() {
                return List.of(new JMenuItem("Extension help"));
            }
        }, new Hashtable<String, Object>());
    }

    @Override
    public void stop(BundleContext context) {
    }
}
