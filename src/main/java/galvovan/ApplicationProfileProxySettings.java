/*
 * Implements ProxySettings by forwarding each getter to the shared ApplicationProfileManager
 * instance. It holds no state, so each call reflects the profile's current values.
 */
package galvovan;

import se.pelrabex.mt.proxy.ProxySettings;

/**
 * ProxySettings management
 *
 */
public class ApplicationProfileProxySettings implements ProxySettings {

    /**
     * Looks the manager up on every call, so the value is never cached.
     */
    public boolean isProxyEnabled() {
        return ApplicationProfileManager.instance().isProxyEnabled();
    }

    public String getProxyHost() {
        return ApplicationProfileManager.instance().getProxyHost();
    }

    public String getProxyPort() {
        return ApplicationProfileManager.instance().getProxyPort();
    }

    public String getProxyUser() {
        return ApplicationProfileManager.instance().getProxyUser();
    }

    public String getProxyPassword() {
        return ApplicationProfileManager.instance().getProxyPassword();
    }

    public String getNonProxyHosts() {
        return ApplicationProfileManager.instance().getNonProxyHosts();
    }
}
