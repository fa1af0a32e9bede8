/*
 * Stand-in for org.dynamicjava.osgi.service_binding_utils (not served by any registry): binds the
 * services that a filter matches to a setter of a target object, through a ServiceTracker. The setter
 * gets the array of tracked services when its parameter is an array, otherwise one service or null;
 * it is called again whenever a matching service comes or goes.
 */
package org.dynamicjava.osgi.service_binding_utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class OsgiServiceBinder {

    private final BundleContext context;

    public OsgiServiceBinder(BundleContext context) {
        this.context = context;
    }

    public void bind(Object target, String setterName, ServiceFilter filter) {
        Method setter = findSetter(target.getClass(), setterName);
        try {
            ServiceTracker tracker = new ServiceTracker(context, context.createFilter(filter.getFilter()), null) {
                @Override
                public Object addingService(ServiceReference reference) {
                    Object service = super.addingService(reference);
                    update(this, target, setter, service);
                    return service;
                }

                @Override
                public void removedService(ServiceReference reference, Object service) {
                    super.removedService(reference, service);
                    update(this, target, setter, null);
                }
            };
            tracker.open();
        } catch (InvalidSyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new IllegalArgumentException("No public setter " + name + " on " + type.getName());
    }

    private static void update(ServiceTracker tracker, Object target, Method setter, Object adding) {
        ServiceReference[] refs = tracker.getServiceReferences();
        int count = refs == null ? 0 : refs.length;
        Object[] services = new Object[count + (adding == null ? 0 : 1)];
        if (refs != null) {
            java.util.Arrays.sort(refs, Comparator.reverseOrder());
            for (int i = 0; i < count; i++) {
                services[i] = tracker.getService(refs[i]);
            }
        }
        if (adding != null) {
            services[count] = adding;
        }
        Class<?> param = setter.getParameterTypes()[0];
        try {
            if (param.isArray()) {
                Object array = Array.newInstance(param.getComponentType(), services.length);
                for (int i = 0; i < services.length; i++) {
                    Array.set(array, i, services[i]);
                }
                setter.invoke(target, array);
            } else {
                setter.invoke(target, services.length == 0 ? null : services[0]);
            }
        } catch (ReflectiveOperationException ex) {
            Logger.getLogger(OsgiServiceBinder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
