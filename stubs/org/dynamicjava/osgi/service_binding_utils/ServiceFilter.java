/*
 * Stand-in for org.dynamicjava.osgi.service_binding_utils (not served by any registry): the filter of
 * the services that an OsgiServiceBinder binds, as this program's callers use it.
 */
package org.dynamicjava.osgi.service_binding_utils;

public final class ServiceFilter {

    private final String filter;

    private ServiceFilter(String filter) {
        this.filter = filter;
    }

    /**
     * @return the filter of the services registered under the interface name
     */
    public static ServiceFilter forInterface(String interfaceName) {
        return new ServiceFilter("(objectClass=" + interfaceName + ")");
    }

    public String getFilter() {
        return filter;
    }
}
