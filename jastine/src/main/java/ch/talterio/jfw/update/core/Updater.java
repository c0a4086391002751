package ch.talterio.jfw.update.core;

import ch.talterio.jfw.update.check.UpdateChecker;

/**
 * The updater under the names part 002 uses: run() prepares, runTarget() checks the target
 * (the program) for an update; see {@link UpdateChecker}.
 */
public class Updater {

    public static void run(boolean interactive) {
        // This only switches the checker on; the check itself runs in runTarget.
        UpdateChecker.setEnabled(true);
    }

    public static void runTarget(Object target, boolean interactive) {
        UpdateChecker.check(null, interactive);
    }
}
