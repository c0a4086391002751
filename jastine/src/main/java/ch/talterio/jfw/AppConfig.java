package ch.talterio.jfw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The program's configuration file (<code>&lt;program&gt;.config</code>, a properties file next to
 * the program or on the class path): product.name, product.year, version, updaterurl, ...
 */
public class AppConfig {

    static final Logger log = Logger.getLogger("jfw.AppConfig");

    /**
     * Created at class load. The field and getInstance() give the same object.
     */
    public static final AppConfig instance = new AppConfig();

    private final Properties properties = new Properties();
    private String fileName;

    public static AppConfig getInstance() {
        return instance;
    }

    /** Loads the named config file from the working directory, else from the class path. */
    public synchronized void load(String configFile) {
        // Asking again for the file already loaded does nothing, so it is not reread.
        if (configFile == null || configFile.equals(fileName)) {
            return;
        }
        // A plain file in the working directory wins over a class-path resource of the same name.
        try (InputStream in = new File(configFile).isFile() ? new FileInputStream(configFile)
                : AppConfig.class.getClassLoader().getResourceAsStream(configFile)) {
            if (in != null) {
                // Keys are added to or replace the ones already held. A later config file does not
                // clear the keys of an earlier one.
                properties.load(in);
                // Recorded only after a successful load, so a file that was missing can be tried
                // again.
                fileName = configFile;
            } else {
                log.warn("Config file not found: " + configFile);
            }
        } catch (IOException e) {
            log.warn("Config file not readable: " + configFile, e);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getValue(String key) {
        return getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /** The installed program version, "major.minor.patch"; empty when the config names none. */
    public String getVersion() {
        return properties.getProperty("version", "");
    }
}
