package ch.talterio.jfw.update.check;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.thread.NamedThread;
import ch.talterio.jfw.update.ConfigLoader;
import ch.talterio.jfw.update.Version;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The programs' update check: reads the update information below the program's
 * <code>updaterurl</code> (see {@link ConfigLoader}) and compares its version with the installed
 * one (product.name, product.year and version of the program's config file, {@link AppConfig}).
 * The other updater names (update.checker.UpdateChecker, update.core.Updater,
 * update.client.Updater) hand on to this class.
 */
public class UpdateChecker {

    static final Logger log = Logger.getLogger("jfw.update.check.UpdateChecker"); // NOI18N

    private static volatile boolean enabled = false;

    /** Switches the automatic (not user-requested) check on or off. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setAutoCheck(boolean value) {
        setEnabled(value);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** The version check at program start; runs in the background. */
    public void check() {
        start(false);
    }

    /**
     * Checks for an update; a user-requested check runs at once and always reports its result, an
     * automatic one runs in the background only when enabled and reports only an update.
     *
     * @param configFile the program's config file (null: the one already loaded)
     */
    public static void check(String configFile, boolean interactive) {
        AppConfig.instance.load(configFile);
        if (!interactive && !enabled) {
            return;
        }
        new UpdateChecker().start(interactive);
    }

    public void start(final boolean interactive) {
        if (interactive) {
            report(findUpdate(), true);
            return;
        }
        new NamedThread("UpdateChecker") { // NOI18N
            public void run() {
                report(findUpdate(), false);
            }
        }.start();
    }

    /**
     * @return the newer version offered by the update server for the installed product and year,
     *         or null when there is none (or no information could be read).
     */
    public static Version findUpdate() {
        Properties remote = ConfigLoader.loadUpdateInfo(requestParams());
        AppConfig config = AppConfig.instance;
        if (remote == null || config.getVersion() == null || config.getProperty("product.name") == null
                || config.getProperty("product.year") == null || remote.getProperty("product") == null
                || remote.getProperty("year") == null || remote.getProperty("version") == null) {
            return null;
        }
        Version current = new Version(config.getProperty("product.name"), config.getProperty("product.year"),
                config.getVersion());
        Version server = new Version(remote.getProperty("product"), remote.getProperty("year"),
                remote.getProperty("version"));
        return current.sameProductAs(server) && current.compareTo(server) < 0 ? server : null;
    }

    private static String[] requestParams() {
        Properties settings = Settings.getInstance().getProperties();
        List<String> list = new ArrayList<String>();
        list.add("URL=\"" + AppConfig.instance.getProperty("updaterurl") + "\""); // NOI18N
        list.add("PROXY_MODE=\"" + settings.getProperty("updaterproxymode") + "\""); // NOI18N
        if (settings.getProperty("updaterproxyserver") != null) {
            list.add("PROXY_SERVER=\"" + settings.getProperty("updaterproxyserver") + "\""); // NOI18N
            list.add("PROXY_PORT=\"" + settings.getProperty("updaterproxyport") + "\""); // NOI18N
        }
        return list.toArray(new String[0]);
    }

    private static void report(Version update, boolean interactive) {
        final String text = update != null
                ? "Update verfügbar - Version: " + update.getVersionString() + " (Aktuell: " + AppConfig.instance.getVersion() + ")"
                : "Kein Update verfügbar (Aktuell: " + AppConfig.instance.getVersion() + ")";
        log.info(text);
        if ((update != null || interactive) && !GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, text, "Update", JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
    }
}
