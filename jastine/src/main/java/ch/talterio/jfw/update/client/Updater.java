package ch.talterio.jfw.update.client;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.update.check.UpdateChecker;

/**
 * The updater under the names part 003 uses; see {@link UpdateChecker}.
 */
public class Updater {

    public static void init(boolean enabled) {
        UpdateChecker.setEnabled(enabled);
    }

    /** Checks for an update of the given product (used when the config names none). */
    public static void checkForUpdates(String product, boolean interactive) {
        // A product.name already in the config wins; product only fills a missing one.
        if (AppConfig.instance.getProperty("product.name") == null) {
            AppConfig.instance.setProperty("product.name", product);
        }
        // null keeps the config already loaded; an automatic check still needs init(true).
        UpdateChecker.check(null, interactive);
    }
}
