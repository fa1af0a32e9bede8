package galvovan;

import se.pelrabex.mt.proxy.ProxySettings;

/**
 * ProxySettings management
 *
 */
public class ApplicationProfileProxySettings implements ProxySettings {

    public boolean isProxyEnabled() {
        return ApplicationProfileDudemeister.instance().isProxyEnabled();
    }

    public String getProxyHost() {
        return ApplicationProfileDudemeister.instance().getProxyHost();
    }

    public String getProxyPort() {
        return ApplicationProfileDudemeister.instance().getProxyPort();
    }

    public String getProxyUser() {
        return ApplicationProfileDudemeister.instance().getProxyUser();
    }

    public String getProxyPassword() {
        return ApplicationProfileDudemeister.instance().getProxyPassword();
    }

    public String getNonProxyHosts() {
        return ApplicationProfileDudemeister.instance().getNonProxyHosts();
    }
}
