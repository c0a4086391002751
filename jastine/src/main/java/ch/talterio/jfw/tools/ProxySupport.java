package ch.talterio.jfw.tools;

import java.net.URI;
import java.util.Locale;

/**
 * Proxy detection for downloads (from the JVM's http.proxyHost/http.proxyPort, else the
 * http_proxy environment variable) and the locale form used in update requests.
 */
public final class ProxySupport {

    private ProxySupport() {
    }

    /**
     * Null when http_proxy is unset, blank or no valid URI.
     */
    private static URI envProxy() {
        String env = System.getenv("http_proxy");
        if (env == null || env.trim().length() == 0) {
            return null;
        }
        try {
            return URI.create(env.contains("://") ? env.trim() : "http://" + env.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String detectProxyHost() {
        String host = System.getProperty("http.proxyHost");
        // The JVM property wins; the environment is only a fallback.
        if (host == null && envProxy() != null) {
            host = envProxy().getHost();
        }
        return host;
    }

    public static String detectProxyPort() {
        String port = System.getProperty("http.proxyPort");
        // A URI without a port gives -1, so no port is reported then.
        if (port == null && envProxy() != null && envProxy().getPort() > 0) {
            port = String.valueOf(envProxy().getPort());
        }
        return port;
    }

    public static boolean isProxyAvailable(String host) {
        // A blank host counts as no proxy.
        return host != null && host.trim().length() > 0;
    }

    /** "de_CH" for de-CH; just the language when there is no country. */
    public static String formatLocale(Locale locale) {
        // Locale.toString joins language and country with an underscore. A null locale gives "".
        return locale == null ? "" : locale.toString();
    }
}
