package ch.talterio.jfw.update.info;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.thread.NamedThread;
import ch.talterio.jfw.tools.ProxySupport;
import ch.talterio.jfw.update.ConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Loads update info on a worker thread while the constructing thread waits up to a configurable
 * timeout. The constructor calls fetch, which holds the class lock, starts a NamedThread that
 * builds the request parameters and calls ConfigLoader.loadUpdateInfo, and then joins that thread
 * with a timeout. getProperties returns null until the worker has stored a result, so after a
 * timeout the caller may see null while the worker can still assign properties later.
 */
public class UpdateInfoReader {
    static final Logger log = Logger.getLogger("jfw.update.info.JfwUpdateInfoReader"); // NOI18N

    private Properties properties;
    private String[]   updRequestParams;
    /**
     * Reset to false just before the worker starts and set to true only when it finishes without
     * being interrupted.
     */
    private volatile boolean fetched = false;
    /**
     * Static, so one flag is shared by all instances; it is set while fetch runs and cleared in
     * its finally block.
     */
    static volatile boolean busy;

    public UpdateInfoReader() {
        fetch();
    }

    public Properties getProperties() {
        return properties;
    }

    public String[] getRequestParams() {
        return updRequestParams;
    }

    private void fetch() {
        synchronized (UpdateInfoReader.class) {
            try {
                if (busy) {
                    return;
                }
                busy = true;
                final Thread t = new NamedThread("UpdateInfo-Reader") { //NOI18N
                            /** {@inheritDoc} */
                            @Override
                            public void run() {
                                properties = ConfigLoader.loadUpdateInfo(buildRequestParams());
                                // If the worker's interrupt flag is set once loading returns, the
                                // loaded result is dropped and properties set back to null.
                                if (isInterrupted()) {
                                    properties = null;
                                    return;
                                }
                                fetched = true;
                            }
                        };
                fetched = false;
                t.start();
                long timeOut = getTimeoutSeconds();
                try {
                    // A timeout of 20 gives a wait of 20000 ms. join returns after that even if
                    // the worker is still running, and the worker is not stopped.
                    t.join(timeOut * 1000); // time-out in Milliseconds
                } catch (InterruptedException e) {
                    // Restores the interrupt status that join cleared, so code above fetch can
                    // still see it.
                    Thread.currentThread().interrupt();
                    log.info("", e); // NOI18N
                }
            } finally {
                busy = false;
                // notify needs the monitor of UpdateInfoReader.class, which the enclosing
                // synchronized block holds.
                UpdateInfoReader.class.notify();
            }
        }
    }

    /**
     * Every value is wrapped in double quotes, and a null setting appears as the text null.
     * PROXY_PORT is added only when PROXY_SERVER is present, so a port set without a server is
     * left out.
     */
    private String[] buildRequestParams() {
        UpdateInfoProperties.loadSettings();
        List list = new ArrayList();
        list.add("URL=\"" + UpdateInfoProperties.updaterUrl + "\""); // NOI18N
        list.add("PROXY_MODE=\"" + UpdateInfoProperties.proxyMode + "\""); // NOI18N
        if (UpdateInfoProperties.proxyServer != null && UpdateInfoProperties.proxyServer.length() > 0) {
            list.add("PROXY_SERVER=\"" + UpdateInfoProperties.proxyServer + "\""); // NOI18N
            if (UpdateInfoProperties.proxyPort != null && UpdateInfoProperties.proxyPort.length() > 0) {
                list.add("PROXY_PORT=\"" + UpdateInfoProperties.proxyPort + "\""); // NOI18N
            }
        }
        list.add("CURRENT_VERSION=\"" + AppConfig.instance.getVersion() + "\""); // NOI18N
        list.add("LAF=\"" + UIManager.getLookAndFeel().getClass().getName() + "\""); // NOI18N
        list.add("Locale=\"" + ProxySupport.formatLocale(AppContext.getInstance().getLocale()) + "\""); // NOI18N

        // Also kept in updRequestParams, so getRequestParams returns null until the worker has
        // reached this point.
        updRequestParams = (String[]) list.toArray(new String[0]);
        return updRequestParams;
    }

    /**
     * The default is 20 seconds. A missing or non-numeric value makes parseLong throw
     * NumberFormatException and keeps 20, and an explicit 0 is also turned into 20. A negative
     * value is returned unchanged.
     */
    private long getTimeoutSeconds() {
        long timeOut = 20;
        try {
            UpdateInfoProperties.loadSettings();
            timeOut = Long.parseLong(UpdateInfoProperties.infoTimeout);
        } catch (final ArithmeticException e) {
            log.info("", e);
        } catch (final NumberFormatException e) {
            log.info("", e);
        }
        if (timeOut == 0L) {
            timeOut = 20L;
        }
        return timeOut;
    }
}
