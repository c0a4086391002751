package ch.talterio.jfw.update.check;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.update.Version;
import ch.talterio.jfw.update.info.UpdateInfo;
import ch.talterio.jfw.update.info.UpdateInfoReader;

import java.awt.GraphicsEnvironment;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The programs' update check: reads the update information below the program's
 * <code>updaterurl</code> ({@link UpdateInfoReader}) and compares its version with the installed
 * one (product.name, product.year and version of the program's config file, {@link AppConfig}).
 * An automatic check is 022's background {@link UpdateInfo#checkForUpdates()}.
 * The other updater names (update.checker.UpdateChecker, update.core.Updater,
 * update.client.Updater) hand on to this class.
 */
public class UpdateChecker {

    static final Logger log = Logger.getLogger("jfw.update.check.UpdateChecker"); // NOI18N

    /**
     * Off by default: automatic checks do nothing until setEnabled(true).
     */
    private static volatile boolean enabled = false;

    static {
        // the texts of the result message
        ResourceLoader.getInstance().addBundle(UpdateChecker.class);
    }

    /** Switches the automatic (not user-requested) check on or off. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setAutoCheck(boolean value) {
        setEnabled(value);
    }

    /** The version check at program start, when Optionen switch it on; runs in the background. */
    public void check() {
        // This check ignores the enabled flag; only the user setting decides.
        if (UserSettings.getInstance().getBoolean("update.auto.enabled")) {
            start(false);
        }
    }

    /**
     * Checks for an update; a user-requested check runs at once and reports its result, an
     * automatic one runs in the background only when enabled and tells the update listener.
     *
     * @param configFile the program's config file (null: the one already loaded)
     */
    public static void check(String configFile, boolean interactive) {
        // The config is loaded first, so even a check that returns early has loaded it; null keeps
        // the config already loaded.
        AppConfig.instance.load(configFile);
        // A check the user asks for always runs; an automatic one runs only when enabled.
        if (!interactive && !enabled) {
            return;
        }
        new UpdateChecker().start(interactive);
    }

    public void start(final boolean interactive) {
        if (interactive) {
            // Runs on the calling thread; only the message is shown later on the event thread.
            report(findUpdate());
            return;
        }
        // The background check reports through the configured update listener, not through report.
        UpdateInfo.checkForUpdates();
    }

    /**
     * @return the newer version offered by the update server for the installed product and year,
     *         or null when there is none (or no information could be read).
     */
    public static Version findUpdate() {
        Properties remote = new UpdateInfoReader().getProperties();
        AppConfig config = AppConfig.instance;
        // A missing key on either side means no update, not an error.
        if (remote == null || config.getProperty("product.name") == null
                || config.getProperty("product.year") == null || remote.getProperty("product") == null
                || remote.getProperty("year") == null || remote.getProperty("version") == null) {
            return null;
        }
        Version current = new Version(config.getProperty("product.name"), config.getProperty("product.year"),
                config.getVersion());
        Version server = new Version(remote.getProperty("product"), remote.getProperty("year"),
                remote.getProperty("version"));
        // The server version counts only for the same product and only when the installed version
        // sorts before it; otherwise the result is null.
        return current.sameProductAs(server) && current.compareTo(server) < 0 ? server : null;
    }

    /** Tells the user the result of a check he asked for. */
    static void report(Version update) {
        // The installed version is always an argument; when an update exists, the server version
        // comes first.
        final String text = update != null
                ? Messages.getInstance().format("_updateAvailable", new Object[] {update.getVersionString(), AppConfig.instance.getVersion()})
                : Messages.getInstance().format("_updateNotAvailable", new Object[] {AppConfig.instance.getVersion()});
        log.info(text);
        // Without a display the result is only logged.
        if (!GraphicsEnvironment.isHeadless()) {
            // The dialog is shown on the event thread, because a check can run on another thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // With a null parent the dialog is not tied to any window.
                    JOptionPane.showMessageDialog(null, text, Messages.getInstance().getString("_updateTitle"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
    }
}
