package se.pelrabex.mt.proxy;

/**
 * Where the proxy of outgoing connections comes from.
 */
public interface ProxySettings {

    boolean isProxyEnabled();

    String getProxyHost();

    String getProxyPort();

    String getProxyUser();

    String getProxyPassword();

    String getNonProxyHosts();
}
