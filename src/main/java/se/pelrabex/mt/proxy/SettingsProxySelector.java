/*
 * install makes this selector the JVM-wide default, keeping the previous default as fallback, and
 * sets a default Authenticator that answers proxy credential requests from the same settings.
 * select reads the settings on each call and returns one HTTP proxy for http and https URIs when
 * the proxy is enabled, its host non-blank and the URI host not in the non-proxy list; any other
 * URI goes to the fallback, or direct if there is none.
 */
package se.pelrabex.mt.proxy;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies {@link ProxySettings} to the program's outgoing HTTP(S) connections, read anew for each
 * connection. Hosts that match the non-proxy list ("a.example|*.local") go direct.
 */
public class SettingsProxySelector extends ProxySelector {

    private final ProxySettings settings;
    private final ProxySelector fallback;

    SettingsProxySelector(ProxySettings settings, ProxySelector fallback) {
        this.settings = settings;
        this.fallback = fallback;
    }

    /**
     * Makes the settings the proxy and proxy credentials of the program's connections.
     */
    public static void install(ProxySettings settings) {
        ProxySelector.setDefault(new SettingsProxySelector(settings, ProxySelector.getDefault()));
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only proxy requests get credentials, and only when a user is set; a null
                // password becomes an empty one, and returning null supplies none.
                if (getRequestorType() == RequestorType.PROXY && settings.isProxyEnabled() && settings.getProxyUser() != null) {
                    String password = settings.getProxyPassword();
                    return new PasswordAuthentication(settings.getProxyUser(), password == null ? new char[0] : password.toCharArray());
                }
                return null;
            }
        });
    }

    @Override
    public List<Proxy> select(URI uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (settings.isProxyEnabled() && settings.getProxyHost() != null && !settings.getProxyHost().trim().isEmpty()
                && (scheme.equals("http") || scheme.equals("https")) && !isNonProxyHost(uri.getHost())) {
            int port = 80;
            try {
                // Trimmed, so " 8080 " gives 8080; a null or non-numeric port logs a warning and
                // keeps 80.
                port = Integer.parseInt(settings.getProxyPort().trim());
            } catch (NullPointerException | NumberFormatException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Proxy port not a number: {0}", settings.getProxyPort());
            }
            // Left unresolved, so the proxy's host name is not looked up when the proxy is chosen.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(settings.getProxyHost().trim(), port)));
        }
        return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
    }

    private boolean isNonProxyHost(String host) {
        String hosts = settings.getNonProxyHosts();
        if (host == null || hosts == null) {
            return false;
        }
        for (String pattern : hosts.split("\\|")) {
            // Dots are escaped and each * becomes .*, then the whole host must match,
            // case-insensitively: "*.local" matches "srv.local" but not "local". Empty patterns,
            // as in "a||b", are skipped.
            String regex = pattern.trim().replace(".", "\\.").replace("*", ".*");
            if (!regex.isEmpty() && host.toLowerCase().matches(regex.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Connection to " + uri + " through " + sa + " failed", ioe);
    }
}
