package ch.talterio.jfw.update.C;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.update.LaxFileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Restart of the program (loaded by name): brings the launcher's .lax files up to date with the
 * config's lib.launcher and starts the program again with the same command line. The caller exits
 * the running program afterwards.
 */
public class F {

    static final Logger log = Logger.getLogger("jfw.update.C.F"); // NOI18N

    public static void runRestartInstance() throws Exception {
        // Without a config file name the .lax files are left as they are.
        if (AppConfig.instance.getFileName() != null) {
            LaxFileHandler.handle(new File(AppConfig.instance.getFileName()));
        }
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<String>();
        // Without the running executable no restart is possible, so this throws.
        command.add(info.command().orElseThrow(() -> new IllegalStateException("command unknown")));
        // If the platform does not report the arguments, the new process starts with none.
        command.addAll(Arrays.asList(info.arguments().orElse(new String[0])));
        log.info("Restart: " + command); // NOI18N
        // Does not wait for the new process; the caller must exit this one.
        new ProcessBuilder(command).inheritIO().start();
    }
}
