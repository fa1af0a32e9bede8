/*
 * Owns one embedded Felix instance held in a static field. start creates and starts it, then loads
 * the ext folder's jars; stop shuts it down and clears the field. Every other method reaches that
 * instance's bundle context through getContext, so they need start to have run first. Services are
 * registered and looked up by their type's name, which is how register and getService pair up.
 */
package se.pelrabex.extender;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extensions.store.MTStore;

/**
 * The extension framework: an embedded Apache Felix whose service registry holds the program's
 * services and those of the bundle jars in the local {@code ext} folder.
 */
public final class ExtensionFramework {

    /**
     * Null before start and after stop; start and stop are synchronized on the class so they do
     * not interleave.
     */
    private static Felix framework;

    private ExtensionFramework() {
    }

    /**
     * Starts the framework, keeping its cache in cacheDir, then installs and starts every bundle jar
     * of extDir.
     */
    public static synchronized void start(File cacheDir, File extDir) throws BundleException {
        // A second start while running is a no-op, even with other folders.
        if (framework != null) {
            return;
        }
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, cacheDir.getAbsolutePath());
        // The bundle cache is cleaned on the framework's first initialisation, so bundles come
        // from extDir rather than from a previous run's cache.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // bundles see the program's own classes and the JDK's through the program's class loader
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        // Packages matching these patterns are loaded through the parent loader instead of bundle
        // imports, so bundles need not import them.
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "javax.*,se.pelrabex.*,galvovan.*,org.dynamicjava.*");
        // the program's own URL stream handler factory answers, not the framework's
        config.put("felix.service.urlhandlers", "false");
        Felix felix = new Felix(config);
        felix.start();
        // Set only after a successful felix.start, so getContext below already works and a failed
        // start leaves the field null.
        framework = felix;
        // listFiles returns null when extDir is missing or not a folder, and then no extensions
        // load.
        File[] jars = extDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        // All jars are installed before any is started, so a bundle can resolve against one that
        // sorts after it; a jar that fails to install is logged and skipped.
        List<Bundle> installed = new ArrayList<>();
        for (File jar : jars) {
            try {
                installed.add(getContext().installBundle(jar.toURI().toString()));
            } catch (BundleException ex) {
                Logger.getLogger(ExtensionFramework.class.getName()).log(Level.SEVERE, "Could not install " + jar, ex);
            }
        }
        for (Bundle bundle : installed) {
            try {
                // Fragments carry a Fragment-Host header and cannot be started; they attach to
                // their host instead.
                if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                    bundle.start();
                }
            } catch (BundleException ex) {
                Logger.getLogger(ExtensionFramework.class.getName()).log(Level.SEVERE, "Could not start " + bundle.getLocation(), ex);
            }
        }
    }

    public static synchronized void stop() {
        if (framework != null) {
            try {
                framework.stop();
                // Waits at most ten seconds for the shutdown to finish.
                framework.waitForStop(10000);
            } catch (BundleException | InterruptedException ex) {
                Logger.getLogger(ExtensionFramework.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Cleared even when stopping failed, so a later start builds a new instance.
            framework = null;
        }
    }

    public static BundleContext getContext() {
        return framework.getBundleContext();
    }

    /**
     * Registers a service of the program under the name of its type.
     */
    public static <T> ServiceRegistration<?> register(Class<T> type, T service) {
        return getContext().registerService(type.getName(), service, new Hashtable<String, Object>());
    }

    public static <T> T getService(Class<T> type) {
        ServiceReference<?> ref = getContext().getServiceReference(type.getName());
        // Null when no service of that name is registered.
        return ref == null ? null : type.cast(getContext().getService(ref));
    }

    public static <T> List<T> getServices(Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            ServiceReference<?>[] refs = getContext().getServiceReferences(type.getName(), null);
            if (refs != null) {
                // ServiceReference order puts higher ranking, then lower service ID, at the end,
                // so walking backwards lists the preferred service first.
                Arrays.sort(refs);
                for (int i = refs.length - 1; i >= 0; i--) {
                    Object service = getContext().getService(refs[i]);
                    // A service unregistered since the lookup yields null and is left out.
                    if (service != null) {
                        result.add(type.cast(service));
                    }
                }
            }
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(ExtensionFramework.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public static ServiceTracker createServiceTracker(String className) {
        // The tracker is returned unopened; the caller must open it before it tracks anything.
        return new ServiceTracker(getContext(), className, null);
    }

    /**
     * Waits up to timeout milliseconds for a service of the class, registered under the component
     * name and matching the filter when these are given.
     */
    public static Optional<Object> waitForServices(String className, String componentName, String filter, long timeout) {
        // For class a.B and component c the filter reads (&(objectClass=a.B)(component.name=c));
        // an extra filter must be a complete parenthesised expression, since it is appended inside
        // the conjunction.
        StringBuilder sb = new StringBuilder("(&(").append(Constants.OBJECTCLASS).append('=').append(className).append(')');
        if (componentName != null) {
            sb.append("(component.name=").append(componentName).append(')');
        }
        if (filter != null) {
            sb.append(filter);
        }
        sb.append(')');
        try {
            Filter f = getContext().createFilter(sb.toString());
            ServiceTracker tracker = new ServiceTracker(getContext(), f, null);
            tracker.open();
            // waitForService yields null on timeout, which becomes an empty Optional.
            return Optional.ofNullable(tracker.waitForService(timeout));
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(ExtensionFramework.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return Optional.empty();
    }

    public static MTStore getStore() {
        return getService(MTStore.class);
    }
}
