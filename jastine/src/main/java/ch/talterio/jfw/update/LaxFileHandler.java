package ch.talterio.jfw.update;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.tools.CodeLocator;

import org.apache.log4j.Logger;

/**
 * Rewrites the lax.class.path entry of every .lax file next to the application, using the
 * lib.launcher property of a given config file.
 */
public class LaxFileHandler {
    static final Logger     log = Logger.getLogger("jfw.update.JfwUpdaterInstallAnywhereFileHandler"); // NOI18N

    /**
     * Static state: the config file and its cached properties are shared by all calls, and
     * properties is loaded only once per class lifetime.
     */
    private static File     configFile;
    private static Properties properties;

    private File[]          laxFiles;

    /**
     * Parametrisierter Einstiegspunkt für externe Aufrufe.
     *
     * @param file Properties-Datei, aus der der Default-ClassPath ausgelesen wird
     */
    public static void handle(File file) {
        // A later call with a different file still gets the properties cached from the first load.
        configFile = file;

        new LaxFileHandler().runSafely();
    }

    private LaxFileHandler() {
    }

    /**
     * Führt den Aufruf der internen Methode 'updateLaxFiles()' aus und
     * fängt <b>alle</b> auftretenden Exceptions mit Logger ab.
     */
    private void runSafely() {
        // The outer catch keeps every failure, wrapped once here, inside this method, so callers
        // of handle never see an exception.
        try {
            try {
                updateLaxFiles();
            } catch (Exception e) {
                throw new HandlerException(e);
            }
        } catch (HandlerException e) {
            log.warn(e.getMessage(), e);
        }
    }

    /**
     * In allen *.lax-Dateien, welche sich im selben Pfad wie die Anwendung befinden,
     * wird der Eintrag 'lax.class.path' durch den Wert des Properties 'lib.launcher' ersetzt.
     *
     * @throws Exception
     */
    private void updateLaxFiles() throws Exception {
        String strDefaultPluginDir = loadConfig().getProperty("lib.launcher"); // NOI18N

        // A missing or empty lib.launcher leaves all .lax files untouched.
        if (strDefaultPluginDir == null || strDefaultPluginDir.length() == 0) {
            return;
        }

        laxFiles = new File(CodeLocator.locate(AppConfig.class).getDirectory()).listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        if (file != null && file.getName().endsWith(".lax")) { // NOI18N
                            return true;
                        }
                        return false;
                    }
                });

        // listFiles returns null when the directory cannot be read, so that case simply processes
        // nothing.
        if (laxFiles != null) {
            for (int i = 0; i < laxFiles.length; i++) {
                rewriteClassPath(laxFiles[i], strDefaultPluginDir);
            }
        }
    }


    /**
     * Liest die beim Einstiegspunkt übergebene Property-Datei in ein
     * Properties-Objekt ein.
     *
     * @return Mit Einträgen aus der Property-Datei gefüllte Properties.
     */
    private Properties loadConfig() {
        // On a read error the empty Properties object stays cached, so later calls also see no
        // lib.launcher.
        if (properties == null) {
            properties = new Properties();
            InputStream is = null;

            try {
                is = new BufferedInputStream(new FileInputStream(configFile));
                properties.load(is);
            } catch (FileNotFoundException fnf) {
                log.warn("", fnf); // NOI18N
            } catch (IOException ioe) {
                log.warn("", ioe); // NOI18N
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        return properties;
    }

    /**
     * Liest die Zeilen der LAX-Datei ein. Danach wird jede Zeile
     * der Datei überprüft und der ClassPath-Eintrag mit dem als Parameter übergebenen ClassPath
     * ersetzt. Abschließend wird die LAX-Datei mit dem veränderten ClassPath
     * überschrieben.
     *
     * @param laxFile Die LAX-Datei, dessen ClassPath verändert werden soll.
     * @param strDefaultPluginDir Der neue ClassPath der LAX-Datei.
     * @throws Exception
     */
    private void rewriteClassPath(File laxFile, String strDefaultPluginDir) throws Exception {
        BufferedReader reader = null;
        // The whole file is held in memory, because it is rewritten in place with the same path.
        List lines = new ArrayList();
        try {
            reader = new BufferedReader(new FileReader(laxFile));

            String line = null;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            throw new HandlerException(e.getMessage(), e); // reiche Exception innerhalb von 'runSafely' zum Logger durch
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        String line = null;
        // Iteriere über ArrayList und ersetze die relevanten Zeilen
        for (int i = 0; i < lines.size(); i++) {
            line = lines.get(i).toString();

            // Only lines beginning exactly with the key are replaced; a line with leading spaces
            // before the key is kept as is. Example: a lib.launcher value of lib/x.jar gives
            // "lax.class.path=lib/x.jar;lax.jar".
            if (line != null && line.trim().length() > 0 &&
                    !line.startsWith("#") && line.startsWith("lax.class.path=")) { // NOI18N
                lines.set(i, "lax.class.path=" + strDefaultPluginDir + // NOI18N
                        ";lax.jar"); // NOI18N
            }
        }

        PrintWriter writer = null;
        try {
            // Opening the writer truncates the file, so a failure while writing can leave the .lax
            // file incomplete.
            writer = new PrintWriter(new FileWriter(laxFile));

            // Iteriere über ArrayList und schreibe die Zeilen in LAX-Datei
            for (int i = 0; i < lines.size(); i++) {
                writer.println(lines.get(i));
            }
        } catch (Exception e) {
            throw new HandlerException(e.getMessage(), e); // reiche Exception innerhalb von 'runSafely' zum Logger durch
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }


    class HandlerException extends Exception {
        HandlerException(String msg) {
            super(msg);
        }

        HandlerException(String msg, Throwable t) {
            super(msg, t);
        }

        HandlerException(Throwable t) {
            super(t);
        }
    }
}
