/*
 * Holds the update settings as public static strings. Proxy mode, server and port come from the
 * AppContext settings; every other value comes from AppConfig. The static initializer fills the
 * fields when the class is first used. Callers in this package call loadSettings again before
 * reading, so they see the current values. The values are raw and may be null, and parsing them is
 * left to the callers.
 */
package ch.talterio.jfw.update.info;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.AppContext;

import org.apache.log4j.Logger;

public class UpdateInfoProperties {
    static final Logger log = Logger.getLogger("jfw.update.info.JfwUpdateInfoProperties"); //NOI18N

    public static String  updaterUrl;
    public static String  proxyMode;
    public static String  proxyServer;
    public static String  proxyPort;
    public static String  productName;
    public static String  productYear;
    public static String  verifyEnabled;
    public static String  infoTimeout;
    public static String  infoPeriod;
    public static String  listenerClass;

    static {
        loadSettings();
    }

    /**
     * Each call overwrites all ten fields with a fresh lookup and logs the URL and the three proxy
     * values.
     */
    public static void loadSettings() {
        updaterUrl = AppConfig.instance.getProperty("updaterurl");
        proxyMode = AppContext.getInstance().getSettings().getProperty("updaterproxymode");
        proxyServer = AppContext.getInstance().getSettings().getProperty("updaterproxyserver");
        proxyPort = AppContext.getInstance().getSettings().getProperty("updaterproxyport");
        productName = AppConfig.instance.getProperty("product.name");
        productYear = AppConfig.instance.getProperty("product.year");
        verifyEnabled = AppConfig.instance.getProperty("update.verify.enabled");
        infoTimeout = AppConfig.instance.getProperty("update.info.timeout");
        infoPeriod = AppConfig.instance.getProperty("update.info.period");
        listenerClass = AppConfig.instance.getProperty("updateinfo.listener.class");
        log.info("Update-URL:      " + updaterUrl); // NOI18N
        log.info("Proxy-Mode:      " + proxyMode); // NOI18N
        log.info("Proxy-Server:    " + proxyServer); // NOI18N
        log.info("Proxy-Port:      " + proxyPort); // NOI18N
    }
}
