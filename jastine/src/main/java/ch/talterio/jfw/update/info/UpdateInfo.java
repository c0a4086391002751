package ch.talterio.jfw.update.info;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.thread.NamedThread;
import ch.talterio.jfw.update.Version;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Liest eine Properties-Datei ein und vergleicht sie mit der aktuellen Version des Paketes.
 * Überall wo eine aktuelle Version der Anwendung benötigt wird, muss die Klasse "initialisiert" sein.
 * Dazu muss folgender Befehl ausgeführt werden: UpdateInfo.ensureLoaded().
 * Der "initialisierte" Zustand der Klasse wird mindestens so lange im Speicher gehalten werden,
 * wie die Anwendung läuft.
 * Die Update-URL wird aus dem Property <code>updaterurl</code> gelesen.
 * <p/>
 * Desweiteren kann ein Listener gesetzt werden, der bei einem verfügbaren Update
 * mit den Ergebnissen benachrichtigt wird. Der Listener implementiert <code>UpdateListener</code>.
 * Welcher Listener verwendet wird, ist im Property <code>updateinfo.listener.class</code> zu spezifizieren.
 */
public class UpdateInfo {
    static final Logger log = Logger.getLogger("jfw.update.info.JfwUpdateInfo"); // NOI18N

    /**
     * Eager singleton: the listener and current version are fixed when the class is loaded.
     */
    private static final UpdateInfo instance = new UpdateInfo();

    private UpdateInfoReader reader;
    private UpdateListener listener;
    private Version currentVersion;
    private Version latestVersion;
    private Properties latestProperties;
    private boolean updateAvailable;
    private boolean started;


    private UpdateInfo() {
        createListener();
        initCurrentVersion();
    }

    /**
     * Der private Konstruktor lädt die Informationen über die aktuelle Version.
     * Diese Methode wird benötigt, um die Klasse zu initialisieren, d.h. der Listener wird gesetzt
     * und die aktuelle Version ermittelt.
     */
    public static void ensureLoaded() {
    }

    /**
     * Runs only once per process. An update check starts only when the period is zero, negative or
     * not parseable; a positive period currently does nothing.
     */
    public static void checkForUpdates() {
        if (instance.started) {
            return;
        }
        instance.started = true;
        if (instance.getPeriod() <= 0) {
            final Thread t = new NamedThread("UpdateInfo-Thread") {  // NOI18N
                        /** {@inheritDoc} */
                        @Override
                        public void run() {
                            // The reader built here is replaced by fetchAndCompare, so the info is
                            // fetched twice.
                            instance.reader = new UpdateInfoReader();
                            instance.fetchAndCompare();
                        }
                    };
            t.start();
            return;
        }
    }

    private void fetchAndCompare() {
        // Holds the same lock the reader uses, so the busy check in fetch always passes here. The
        // comparison also runs only after the fetch returns or times out.
        synchronized (UpdateInfoReader.class) {
            instance.reader = new UpdateInfoReader();
            instance.compareVersions();
        }
    }

    /**
     * Diese Methode vergleicht die aktuelle Anwendungsversion mit der Version,
     * die der per UpdateInfoReader bereitgestellten Properties-Datei entnommen wurde.
     * Bei einem verfügbaren Update wird der Listener benachrichtigt. Wenn keine Version gefunden wurde,
     * wird nichts unternommen.
     */
    private void compareVersions() {
        // Null means the fetch timed out, was skipped or was interrupted; in that case nothing is
        // reported.
        if (reader.getProperties() == null) {
            return;
        }
        final String product = reader.getProperties().getProperty("product"); //NOI18N
        final String year = reader.getProperties().getProperty("year"); //NOI18N
        final String versionString = reader.getProperties().getProperty("version"); // NOI18N
        if (product == null || year == null || versionString == null) {
            return;
        }
        final Version serverVersion = new Version(product, year, versionString);
        updateAvailable = false;
        if (!currentVersion.sameProductAs(serverVersion)) {
            return;
        }
        // The first server version is compared to the installed one. Later versions replace it
        // only when strictly newer.
        if (latestProperties == null) {
            latestProperties = reader.getProperties();
            latestVersion = serverVersion;
            updateAvailable = currentVersion.compareTo(latestVersion) < 0;
        } else {
            updateAvailable = latestVersion.compareTo(serverVersion) < 0;
            if (updateAvailable) {
              latestProperties = reader.getProperties();
              latestVersion = serverVersion;
              updateAvailable = currentVersion.compareTo(latestVersion) < 0;
            }
        }
        if (updateAvailable) {
            // The listener is notified only when an update exists, so the default listener's "no
            // update" branch never runs from here.
            listener.onUpdateResult(updateAvailable, currentVersion.getVersionString(), versionString);
        }
    }

    /**
     * Sucht nach dem im Konfigurationsfile definierten Listener.
     * Wenn keiner gefunden wurde, wird ein Default-Listener gesetzt.
     */
    private void createListener() {
        // Reads the class name loaded at class initialisation; loadSettings is not called again
        // here.
        String listenerClass = UpdateInfoProperties.listenerClass;
        if (listenerClass != null && listenerClass.trim().length() > 0) {
            try {
                final Class cl = Class.forName(listenerClass);
                // Needs a public no-arg constructor. On any failure the default logging listener
                // is used.
                listener = (UpdateListener) cl.getConstructor(null).newInstance(null); //NOI18
            } catch (Exception e) {
                log.warn(listenerClass + "kann nicht geladen werden", e); // NOI18N
            }
        }
        if (listener == null) {
            listener = new UpdateListener() {
                        public void onUpdateResult(boolean updateAvailable, String currentVersion, String serverVersion) {
                            if (updateAvailable) {
                              log.info("Update verfügbar - Version: " + serverVersion + " (Aktuell: " + currentVersion + ")");
                            } else {
                              log.info("Kein Update verfügbar (Aktuell: " + currentVersion + ")");
                            }
                        }
                    };
        }
    }

    private void initCurrentVersion() {
        UpdateInfoProperties.loadSettings();
        final String product = UpdateInfoProperties.productName;
        final String year = UpdateInfoProperties.productYear;
        final String versionString = AppConfig.instance.getVersion();
        currentVersion = new Version(product, year, versionString);
    }

    private long getPeriod() {
        long period = 0L;
        try {
            UpdateInfoProperties.loadSettings();
            period = Long.parseLong(UpdateInfoProperties.infoPeriod);
        } catch (final ArithmeticException e) {
            // A missing or bad period counts as 0, which enables the immediate check.
            log.info("", e);
        } catch (final NumberFormatException e) {
            log.info("", e);
        }
        return period;
    }
}
