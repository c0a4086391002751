/*
 * Downloads a properties file from a remote location and parses it. The constructor stores the URL
 * parts and proxy settings, then loads at once, so an instance either holds parsed properties or
 * the constructor has thrown. load first sets process-wide proxy system properties through
 * configureProxy. It then downloads into a temporary file, parses that file with PropertiesLoader
 * and deletes it again.
 */
package ch.talterio.jfw.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ch.talterio.jfw.tools.ProxySupport;

import org.apache.log4j.Logger;

class RemoteProperties {
    static final Logger log = Logger.getLogger("jfw.update.JfwRemotePropertiyReader"); // NOI18N

    private String         baseUrl;
    private String         fileName;
    private String         proxyMode;
    private String         proxyHost;
    private String         proxyPort;
    private Properties     properties;

    RemoteProperties(String strBaseUrl, String strFileName, String strProxyMode, String strProxyHost, String strProxyPort) throws IOException, ProxyConfigException {
        baseUrl = strBaseUrl;
        fileName = strFileName;
        proxyMode = strProxyMode;
        proxyHost = strProxyHost;
        proxyPort = strProxyPort;

        // Any download, parse or proxy error propagates out of the constructor, so no half-loaded
        // instance is returned.
        load();
    }

    String getProperty(String key) {
        return properties.getProperty(key);
    }

    Properties getProperties() {
        return properties;
    }


    private void load() throws IOException, ProxyConfigException {
        properties = new Properties();

        configureProxy();

        // The suffix has no leading dot, and createTempFile uses it as given, so the name ends in
        // "xml" directly after the random part.
        File tempFile = File.createTempFile("tmpProperty", "xml"); // NOI18N
        // The URL is plain concatenation with no separator added: a base ending in "/" plus
        // "info.xml" works, while a base without the slash would merge the last path segment with
        // the file name.
        FileDownloader.download(baseUrl + fileName, tempFile);
        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(tempFile));
            properties = new Properties();
            PropertiesLoader.load(properties, is);
        } catch (FileNotFoundException fnf) {
            log.warn("Kann Properties nicht lesen", fnf); // NOI18N
            // Rethrown after logging so the failure reaches the constructor's caller instead of
            // leaving empty properties.
            throw fnf;
        } catch (IOException ioe) {
            log.warn("Kann Properties nicht lesen", ioe); // NOI18N
            throw ioe;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.warn("InputStream von temporärem File kann nicht geschlossen werden", e); // NOI18N
                }
            }
            // temporärer File wird gelöscht
            if (!tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
    }

    /**
     * With "no_proxy" it connects directly. With "auto" it asks ProxySupport for a host; if that
     * host is not available it falls back to a direct connection, otherwise the detected host and
     * port replace the stored fields. With "man" it uses the fields as given. Any other value,
     * including null, is logged and leads to a direct connection.
     */
    private void configureProxy() throws ProxyConfigException {
        System.setProperty("proxySet", "false");
        log.info("Proxy-Mode: " + proxyMode); // NOI18N

        if ("no_proxy".equals(proxyMode)) { // NOI18N
            log.info("Using direct Connection"); // NOI18N
            return;
        }

        if ("auto".equals(proxyMode)) { // NOI18N
            String strAutoProxy = ProxySupport.detectProxyHost();
            if (!ProxySupport.isProxyAvailable(strAutoProxy)) {
                log.info("Using direct Connection"); // NOI18N
                return;
            }
            proxyHost = strAutoProxy;
            proxyPort = ProxySupport.detectProxyPort();
        }

        if ("auto".equals(proxyMode) || "man".equals(proxyMode)) { // NOI18N
            log.info("Setting connection to proxy mode: " + proxyHost + ":" + proxyPort); // NOI18N
            // For both "auto" and "man", a null or blank host or port stops the load before any
            // download starts.
            if (proxyHost == null ||
                    proxyPort == null ||
                    proxyHost.trim().equals("") ||
                    proxyPort.trim().equals("")) {
                log.info("Proxy configuration is incomplete"); // NOI18N
                throw new ProxyConfigException("Proxy configuration is incomplete"); // NOI18N
            }

            System.setProperty("http.proxySet", "true");
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);

            return;
        }

        if (!"no_proxy".equals(proxyMode)) { // NOI18N
            log.info("Undefined Proxy-Mode mode. Using direct Connection"); // NOI18N
        }
    }
}
