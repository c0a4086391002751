package ch.talterio.jfw.update.check;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.update.Version;
import ch.talterio.jfw.update.info.UpdateListener;

/**
 * The listener of the automatic update check (named by <code>updateinfo.listener.class</code> in
 * the program's config file): tells the user of the newer version as the check he asks for does.
 */
public class UpdateMessageListener implements UpdateListener {

    public void onUpdateResult(boolean updateAvailable, String currentVersion, String serverVersion) {
        // Nothing is shown when there is no update; currentVersion is not used.
        if (updateAvailable) {
            // The version is rebuilt with the config's product and year, so report shows it like a
            // checked result.
            UpdateChecker.report(new Version(AppConfig.instance.getProperty("product.name"),
                    AppConfig.instance.getProperty("product.year"), serverVersion));
        }
    }
}
