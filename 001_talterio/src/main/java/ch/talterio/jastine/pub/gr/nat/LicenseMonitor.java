package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jastine.core.LicenseException;
import ch.talterio.jastine.core.LicenseMonitoring;
import ch.talterio.jastine.core.error.LicenseErrorHandler;
import ch.talterio.jastine.pub.gr.nat.license.LicenseChecker;
import ch.talterio.jastine.pub.gr.nat.license.StandardLicense;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.file.LockedRandomAccessFile;
import ch.talterio.jfw.file.StreamUnavailableException;
import ch.talterio.jfw.license.LicenseInfo;
import ch.talterio.jfw.license.LicenseProperties;
import ch.talterio.jfw.properties.PropertiesFile;
import ch.talterio.jfw.stream.ReadStreamWrapper;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.Logger;

/**
 * Überwacht die Anzahl erstellter und gelöschter Steuererklärungen anhand
 * von Lizenz-Kontrolldateien.
 */
public class LicenseMonitor implements LicenseMonitoring {
    static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.LicenseMonitoring");

    /**
     * Schlüssel, der bestimmt, ob der Perueb-Modus erlaubt ist.
     */
    public static String PERUEB_ALLOWED_KEY = "jastine.licenseMonitoring.peruebAllowed";

    /**
     * Konstante, die zurückgegeben wird, wenn nicht eingeschränkte
     * Anzahl von Erklärungen erlaubt ist.
     */
    public static final int UNLIMITED = -1;

    // Modus für openControlFiles (nur lesen / auch schreiben):
    private static boolean forRead = false;
    private static boolean forWrite = true;

    // Hält das Singleton:
    private static LicenseMonitor instance;

    //Zahlen der bisher erzeugten und gelöschten Erklärungen
    private int createdCount = -1;
    private int deletedCount = -1;

    //Wert für den Kommentar bei Schreibvorgängen an die Datei:
    private static String STORE_COMMENT = "Softax";

    //Konstanten für die wichtigsten Bereichsnamen in der Kontrolldatei:
    private static String KEY_CREATED = "mandantenerstellt";
    private static String KEY_DELETED = "mandantengeloescht";

    // Applikationsverzeichnis und die Pfade zu den Kontrolldateien:
    private String appDir;
    private String activePath;
    private String appFilePath;
    private String centralPath;

    // Streams für die zentrale Kontrolldatei:
    private FileInputStream centralReadFile = null;
    private InputStream centralReadStream = null;
    private OutputStream centralWriteStream = null;
    private boolean centralLoaded = false;

    // Streams für die Benutzer-Kontrolldatei:
    private FileInputStream userReadFile = null;
    private InputStream userReadStream = null;
    private OutputStream userWriteStream = null;
    private boolean userLoaded = false;

    // Gesperrte Zugriffsobjekte auf die zentrale und die Benutzer-Kontrolldatei:
    private LockedRandomAccessFile centralLockedFile = null;
    private LockedRandomAccessFile userLockedFile = null;

    /**
     * Singleton constructor, liest Lizenzdatei ein.
     */
    private LicenseMonitor() {
        // We need to do this before testing for multi-user etc. Otherwise
        // those methods will crash:
        LicenseProperties.getInstance().setLicense(readLicenseInfo());
        // From here onwards we can use all methods which
        // give information on the licence:
        appDir = JfwApplication.thisApp.getAppDir();
        String peruebDir = PathUtil.getCommonDataDir();
        // The fallback applies only when no common data directory is known and the platform code
        // is 1, which the comment below treats as Windows. It also runs only on os.version 6.0 and
        // only if the directory exists.
        if ((peruebDir == null || peruebDir.length() == 0 || peruebDir.equals(File.separator))
                && JfwApplication.getPlatform() == 1) {
            // Nur für Windows relevant
            String winVersion = System.getProperty("os.version");
            if (winVersion != null && winVersion.equals("6.0")) { // Windows Vista
                String programDataDir = "C:\\ProgramData";
                File programData = new File(programDataDir);
                if (programData.exists() && programData.isDirectory()) {
                    peruebDir = programDataDir + File.separator;
                }
            }
        }

        // peruebDir is expected to end with a separator; the fallback below appends one for that
        // reason.
        activePath = peruebDir
                + "SofTax GR 2021 NP" + File.separator
                + "mandanten.properties";


        appFilePath = appDir + File.separator + "mandanten.properties";
        // With a multi-user licence or the develop option, the control file in the application
        // directory is used instead of the common data directory.
        if (requiresStrictCheck()) {
            activePath = appFilePath;
        }
        centralPath = ProductConstants.DATA_DIR + File.separator + "mandanten.properties";
    }

    /**
     * Weist Zugriff auf LicenseMonitor-Singleton zu.
     *
     * @return Das Singleton
     */
    public static synchronized LicenseMonitor getInstance() {
        if (instance == null) {
            // This is not thread-safe beyond creation. The instance methods share stream fields
            // without synchronization, so concurrent calls would overwrite each other's handles.
            instance = new LicenseMonitor();
        }
        return instance;
    }

    /**
     * Fragt ab, ob nur Standard Lizenz, oder echte Lizenz vorliegt.
     *
     * @return true, wenn keine Standard-Lizenz vorliegt
     */
    public boolean isLicensed() {
        // A null Licensee value would throw NullPointerException here.
        if (LicenseProperties.getInstance().getValue("Licensee").equals("Standard")) {
            return false;
        }
        return true;
    }

    /**
     * Prüft nur anhand der LicenseProperties ob Mehrbenutzerversion.
     *
     * @return Multiuser
     */
    public boolean hasMultipleUsers() {
        // A missing or non-numeric Users value throws NumberFormatException or
        // NullPointerException rather than being treated as a single user.
        if ((new Integer(LicenseProperties.getInstance().getValue("Users"))).intValue() > 1) {
            return true;
        }
        return false;
    }


    /**
     * Prüft ob Fehler bei der zentralen Kontrolldatei streng behandelt werden.
     *
     * @return Wahr bei Mehrbenutzerlizenz oder im Entwicklungsmodus.
     */
    public boolean requiresStrictCheck() {
        if (hasMultipleUsers() || (JfwApplication.thisApp.hasOption("develop"))) {
            return true;
        }
        return false;
    }

    /**
     * Protokolliert die Lizenz-Kontrollinformationen.
     *
     * @return false, wenn ein Fehler gemeldet wurde
     */
    public boolean showLicenseInfo() {
        try {
            LOG.debug("Zeige Lizenz-Kontrollinformationen an.");
            // This performs a write cycle (load and store) so that an existing control file is
            // rewritten and the counts are merged before they are logged.
            openControlFiles(forWrite);
            loadControlInfo();
            saveControlInfo();
            closeAll();
            boolean unlimited = false;
            if (LicenseProperties.getInstance().getValue("Files").equals("0")) {
                unlimited = true;
            }
            // This is parsed even when unlimited; a non-numeric Files value throws an undeclared
            // runtime exception.
            int files = new Integer(LicenseProperties.getInstance().getValue("Files"));
            if (isLicensed()) {
                LOG.info("Dies ist eine lizenzierte Version");
            } else {
                LOG.info("Dies ist eine Version mit Standard-Lizenz");
            }
            LOG.info("Bisher erstellte Steuererklärungen: " + createdCount);
            LOG.info("Bisher gelöschte Steuererklärungen " + deletedCount);
            LOG.info("Maximal zu erstellende Steuererklärungen (laut Lizenz): " + (unlimited ? "unlimited" : new Integer(files).toString()));

        } catch (LicenseException e) {
            // A lock held by another process is only a warning here and still reports success;
            // every other licence error goes to the error handler.
            if (e instanceof LicenseException.LockedException) {
                LOG.warn("Die Lizenzdatei ist gesperrt.", e);
                return true;
            }
            new LicenseErrorHandler(new SaveFileNamer(), this).handle(e);
            return false;
        }
        return true;
    }

    /**
     * Prüft ob eine neue Erklärung erzeugt werden darf.
     *
     * @return Wahr wenn neue Erklärung erzeugt werden darf
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */
    public boolean mayCreateReturn()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Prüfe ob neue Steuererklärung erstellt werden darf.");
        // Daten laden.
        openControlFiles(forRead);
        loadControlInfo();
        closeAll();

        // Berechnungen durchführen.

        // Zahlen der maximal erlaubten sowie der schon geschriebenen Erklärungen
        boolean unlimited = false;
        int remainingReturns = createdCount;
        int deleted = 0;
        // A Files value of "0" in the licence means no limit, not zero returns. getValue must not
        // return null here, or equals throws.
        if (LicenseProperties.getInstance().getValue("Files").equals("0")) {
            unlimited = true;
        }
        // Throws NumberFormatException, which is not declared, if Files is not an integer.
        int files = (new Integer(LicenseProperties.getInstance().getValue("Files"))).intValue();
        if (isLicensed()) {
            deleted = deletedCount;
        }

        // With a real licence, deleted returns free up slots; with the standard licence, deleted
        // stays 0, so every return ever created counts. For example, Files=5, created 6, deleted
        // 2: licensed 6-2=4<5 allows one more, standard 6<5 refuses.
        if (unlimited || (remainingReturns - deleted) < files) {
            LOG.info("Neue Steuererklärung darf erstellt werden.");
            return true;
        }

        LOG.info("Neue Steuererklärung darf nicht erstellt werden.");
        return false;
    }

    /**
     * Fragt ab, wieviele weitere Erklärungen noch dürfen.
     *
     * @return Anzahl der Erklärungen, welche noch erstellt werden dürfen,
     * LicenseMonitor.UNLIMITED, wenn unlimitierte Anzahl erlaubt ist.
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */

    public int remainingReturns()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Abfrage, wieviele neue Steuererklärungen noch erstellt werden dürfen.");


        // Daten laden.
        openControlFiles(forRead);
        loadControlInfo();
        closeAll();

        // Berechnungen durchführen.

        // Zahlen der maximal erlaubten sowie der schon geschriebenen Erklärungen
        boolean unlimited = false;
        int remainingReturns = createdCount;
        int deleted = 0;
        if (LicenseProperties.getInstance().getValue("Files").equals("0")) {
            unlimited = true;
        }
        int files = (new Integer(LicenseProperties.getInstance().getValue("Files"))).intValue();
        if (isLicensed()) {
            deleted = deletedCount;
        }
        int returnVal = UNLIMITED;
        // Wer bereits mehr als zulässig erstellt hat, erhält 0.
        if (!unlimited) {
            // For example, Files=10, created 12, deleted 1 gives 10-11=-1, which is clamped to 0
            // on the next line. UNLIMITED (-1) is only returned when Files is "0".
            returnVal = (files - (remainingReturns - deleted));
            if (returnVal < 0) returnVal = 0;
            LOG.info("Es dürfen noch " + returnVal + " neue Steuererklärungen erstellt werden.");
        } else {
            LOG.info("Es dürfen unlimitiert neue Steuererklärungen erstellt werden.");
        }
        return returnVal;
    }

    /**
     * Inkrementiert die Anzahl Erklärungen, welche erstellt wurden um 1.
     *
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */
    public void incrementCreated()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Erhöhe Anzahl erstellter Steuererklärungen um 1");
        // Daten laden, inkrementieren, und speichern.
        openControlFiles(forWrite);
        loadControlInfo();
        createdCount++;
        // If saving fails, saveControlInfo closes everything itself (strict mode or user file),
        // but the in-memory count keeps the changed value until the next load.
        saveControlInfo();
        closeAll();
    }

    /**
     * Erniedrigt die Anzahl Erklärungen, welche erstellt wurden um 1.
     *
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */
    public void decrementCreated()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Vermindere Anzahl erstellter Steuererklärungen um 1");

        // Daten laden, vermindern, und speichern.
        openControlFiles(forWrite);
        loadControlInfo();
        createdCount -= 1;
        saveControlInfo();
        closeAll();
    }

    /**
     * Inkrementiert die Anzahl Erklärungen, welche gelöscht wurden um 1.
     *
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */
    public void incrementDeleted()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Erhöhe Anzahl gelöschter Steuererklärungen um 1");

        // Daten laden, inkrementieren, und speichern.
        openControlFiles(forWrite);
        loadControlInfo();
        deletedCount += 1;
        saveControlInfo();
        closeAll();
    }

    /**
     * Erniedrigt die Anzahl Erklärungen, welche gelöscht wurden um 1.
     *
     * @throws LicenseException falls irgend ein Problem beim Ermitteln der
     * Daten aufgetreten ist (z.B. Datei gesperrt)
     */
    public void decrementDeleted()
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException,
            LicenseException.CorruptException {

        LOG.debug("Vermindert Anzahl gelöschter Steuererklärungen um 1");

        // Daten laden, vermindern, und speichern.
        openControlFiles(forWrite);
        loadControlInfo();
        deletedCount -= 1;
        saveControlInfo();
        closeAll();
    }

//  ###########################################################################
    // Private Hilfsmethoden
//  ###########################################################################

    /**
     * Speichert die Kontrollinformationen (Zahlen der erzeugten und gelöschten
     * Erklärungen) in der zentralen Datei und in der Benutzerdatei.
     *
     * @throws LicenseException.AccessException Falls dabei Probleme auftreten.
     */
    private void saveControlInfo() throws LicenseException.AccessException {

        LOG.debug("Speichere Lizenz-Kontrollinformationen");

        //Fehlerflag für alle Dateien:
        boolean ok = true;
        LicenseException.AccessException ex = null;

        //Ist eine zentrale Mutex-Datei aktiv?
        boolean centralExists = centralLockedFile != null;

        // 1. Die zentrale Datei aktualisieren:
        if (JfwApplication.isCentralControlEnabled() && centralExists) {

            // In-Memory PropertiesFile konstruieren:
            PropertiesFile central = new PropertiesFile();
            central.setStrict(true);
            central.setProperty(KEY_CREATED, (new Integer(createdCount)).toString());
            central.setProperty(KEY_DELETED, (new Integer(deletedCount)).toString());

            // Store Methode verwenden, um es in die Datei zu schreiben:
            try {
                // Truncates the file before writing so that shorter content leaves no leftover
                // bytes from the old, longer text. This relies on the write stream sharing the
                // position of the locked handle.
                centralLockedFile.seek(0);
                centralLockedFile.setLength(0);
                central.store(centralWriteStream, STORE_COMMENT);
                // Cleared after a write so a later load in the same open cycle will not tolerate a
                // format error from the stream position now at the file end.
                centralLoaded = false;
            } catch (IOException e) {
                ex = new LicenseException.AccessException("Fehler beim Schreiben auf " + getActivePath()
                        + ".", e);
                if (requiresStrictCheck()) {
                    ok = false;
                    LOG.error(ex.getMessage(), ex);
                    throw ex;
                }
                LOG.warn(ex.getMessage() + " Wird ignoriert.", ex);
                // Non-strict write failures on the central file are logged, the central file is
                // released, and the user file is still written.
                centralExists = false;
            } finally {
                //Streams schliessen:
                if (!ok || !centralExists) {
                    closeStreams();
                }
            }
        }

        // 2. Die Benutzerdatei aktualisieren:
        if (ok) {

            // In-Memory PropertiesFile konstruieren:
            PropertiesFile user = new PropertiesFile();
            user.setStrict(true);
            user.setProperty(KEY_CREATED, (new Integer(createdCount)).toString());
            user.setProperty(KEY_DELETED, (new Integer(deletedCount)).toString());

            // Store Methode verwenden, um es in die Datei zu schreiben:
            try {
                userLockedFile.seek(0);
                userLockedFile.setLength(0);
                user.store(userWriteStream, STORE_COMMENT);
                userLoaded = false;
            } catch (IOException e) {
                ok = false;
                ex = new LicenseException.AccessException("Fehler beim Zugriff auf " + getCentralPath(), e);
                LOG.error(ex.getMessage(), ex);
                throw ex;
            } finally {
                // Streams schliessen:
                if (!ok) {
                    closeAll();
                }
            }
        }
    }

    /**
     * Lädt die Kontrollinformationen (Zahlen der erzeugten und gelöschten
     * Erklärungen) aus der zentralen Datei und aus der Benutzerdatei.
     *
     * @throws LicenseException
     */
    private void loadControlInfo()
            throws LicenseException.AccessException,
            LicenseException.CorruptException {

        LOG.debug("Lese Lizenz-Kontrollinformationen");

        // Dieses Flag wird geprüft. Falls es true ist, konnte die Datei gelesen
        // werden. Sonst enthalten die Variablen definierte Fehlerwerte.
        boolean readable;

        int centralCreated = 0;
        int centralDeleted = 0;
        int zeroCreated = 0;
        int zeroDeleted = 0;

        LicenseException.AccessException ex = null;
        LicenseException.CorruptException corruptEx = null;

        //Ist eine zentrale Mutex-Datei aktiv?
        boolean centralExists = (centralLockedFile != null);

        //*****************************************************
        // 1. Falls existent, die Daten von der zentralen Datei einlesen.
        //*****************************************************
        readable = true;
        if (JfwApplication.isCentralControlEnabled() && centralExists) {
            PropertiesFile central = new PropertiesFile();
            central.setStrict(true);
            try {
                // Die Load Methode verwenden, um alle
                // Eigenschaften zu laden:
                try {
                    central.load(centralReadStream);
                } catch (PropertiesFile.FormatException e) {
                    // A format error is tolerated only when the stream was opened through
                    // ReadStreamWrapper on the first attempt (centralLoaded is true). After the
                    // raw fallback, or once a save has cleared the flag, it is rethrown.
                    if (!centralLoaded) {
                        throw e;
                    }
                }

                // Daten laden:
                try {
                    centralCreated = Integer.parseInt(central.getProperty(KEY_CREATED));
                } catch (NumberFormatException e) {
                    // Integer.parseInt(null) throws with the message "null", so this test tells a
                    // missing key apart from a malformed value. A missing key leaves the count at
                    // 0; anything else goes to the CorruptException handler below.
                    boolean isNullEx = ("null".equals(e.getMessage()) || "Cannot parse null string".equals(e.getMessage()));
                    if (isNullEx) {
                        /* Ignorieren:
                         * "null" entsteht, falls kein Eintrag existiert. Das können wir ignorieren.
                         * Nur bei echten Fehlerexceptions muss sauber abgebrochen werden. */
                    } else {
                        throw e;
                    }
                }
                try {
                    centralDeleted = Integer.parseInt(central.getProperty(KEY_DELETED));
                } catch (NumberFormatException e) {
                    boolean isNullEx = ("null".equals(e.getMessage()) || "Cannot parse null string".equals(e.getMessage()));
                    if (isNullEx) {
                        /* Ignorieren:
                         * "null" entsteht, falls kein Eintrag existiert. Das können wir ignorieren.
                         * Nur bei echten Fehlerexceptions muss sauber abgebrochen werden. */
                    } else {
                        throw e;
                    }
                }
                LOG.info("Zentrale Lizenz-Kontrollinformationen (erzeugt/gelöscht): "
                        + centralCreated + "/" + centralDeleted);
            } catch (IOException e) {
                ex = new LicenseException.AccessException("Fehler beim Zugriff auf " + getActivePath() + ".", e);
                if (requiresStrictCheck()) {
                    readable = false;
                    LOG.error(ex.getMessage(), ex);
                    throw ex;
                }
                LOG.warn(ex.getMessage() + " Wird ignoriert.", ex);
                // In non-strict mode an unreadable central file is dropped: the finally block
                // closes its streams and releases its lock, and the merge below uses only the user
                // file.
                centralExists = false;
            } catch (NumberFormatException e) {
                readable = false;
                corruptEx = new LicenseException.CorruptException("Lizenz-Kontrolldatei " + getActivePath() + " ist korrupt.", e);
                if (requiresStrictCheck()) {
                    readable = false;
                    LOG.error(corruptEx.getMessage(), corruptEx);
                    throw corruptEx;
                }
                LOG.warn(corruptEx.getMessage() + " Wird ignoriert.", corruptEx);
                centralExists = false;
            } finally {
                // The streams stay open on success, because saveControlInfo writes through the
                // same locked handle later in this cycle.
                if (!readable || !centralExists) {
                    closeStreams();
                }
            }
        }

        //*****************************************************
        // 2. Die Daten von der Benutzerdatei einlesen.
        //*****************************************************
        if (readable) {
            PropertiesFile user = new PropertiesFile();
            try {
                // Die Load Methode verwenden, um alle Eigenschaften zu laden:
                user.setStrict(true);
                try {
                    user.load(userReadStream);
                } catch (PropertiesFile.FormatException e) {
                    // Same rule as for the central file: only the wrapped first-attempt stream may
                    // swallow a format error.
                    if (!userLoaded) {
                        throw e;
                    }
                }

                // Daten laden:
                try {
                    zeroCreated = Integer.parseInt(user.getProperty(KEY_CREATED));
                } catch (NumberFormatException e) {
                    if (("null".equals(e.getMessage()) || "Cannot parse null string".equals(e.getMessage()))) {
                        /* Ignorieren:
                         * "null" entsteht, falls kein Eintrag existiert. Das können wir ignorieren.
                         * Nur bei echten Fehlerexceptions muss sauber abgebrochen werden. */

                    } else {
                        throw e;
                    }
                }
                try {
                    zeroDeleted = Integer.parseInt(user.getProperty(KEY_DELETED));
                } catch (NumberFormatException e) {
                    if (("null".equals(e.getMessage()) || "Cannot parse null string".equals(e.getMessage()))) {
                        // Ignorieren, "null" entsteht, falls kein Eintrag existiert
                    } else {
                        throw e;
                    }
                }
                LOG.info("Benutzer Lizenz-Kontrollinformationen (erzeugt/gelöscht): "
                        + zeroCreated + "/" + zeroDeleted);

            } catch (IOException e) {
                readable = false;
                ex = new LicenseException.AccessException("Fehler beim Zugriff auf " + getCentralPath(), e);
                LOG.error(ex.getMessage(), ex);
                throw ex;
            } catch (NumberFormatException e) {
                readable = false;
                corruptEx = new LicenseException.CorruptException("Lizenz-Kontrolldatei " + getCentralPath() + " ist korrupt.", e);
                LOG.error(corruptEx.getMessage(), corruptEx);
                throw corruptEx;
            } finally {
                if (!readable) {
                    closeAll();
                }
            }
        }

        //*****************************************************
        // Nun die beiden Variablenpaare logisch verbinden um die
        // Anzahl der erzeugten/gelöschten zu erhalten:
        //*****************************************************
        if (centralExists) {
            // Takes the higher of each count from the two files, so rolling back one file (for
            // example, restoring an older copy of the user file) does not lower the totals. For
            // example, central 7/2 and user 5/3 give 7 created and 3 deleted.
            createdCount = Math.max(centralCreated, zeroCreated);
            deletedCount = Math.max(centralDeleted, zeroDeleted);
            LOG.info("Verrechnete Lizenz-Kontrollinformationen (erzeugt/gelöscht): "
                    + createdCount + "/" + deletedCount);
        } else {
            // Without a usable central file, only the user file counts. The max with 0 means the
            // -1 start values never survive a load, and a negative value stored in the file is
            // raised to 0.
            createdCount = Math.max(0, zeroCreated);
            deletedCount = Math.max(0, zeroDeleted);
            LOG.info("Lizenz-Kontrollinformationen (erzeugt/gelöscht): "
                    + createdCount + "/" + deletedCount);
        }
    }

    /**
     * Erstellt die Benutzer-Kontrolldatei: als Kopie der zentralen Datei,
     * falls diese geöffnet ist, sonst ohne Einträge.
     *
     * @throws IOException falls ein Problem beim Erzeugen oder Schreiben auftritt.
     * @throws Exception   bei sonstigen Fehlern beim Schreiben.
     */
    private void createControlFile() throws IOException, Exception {

        LOG.debug("Erstelle Lizenz-Kontrolldatei " + getCentralPath());

        if (JfwApplication.isCentralControlEnabled() && centralLockedFile != null) {

            // Die zentrale Datei kopieren:
            FileOutputStream out = null;
            try {
                FileChannel fileIn = centralLockedFile.getChannel();
                out = new FileOutputStream(getCentralPath());
                FileChannel fileOut = out.getChannel();
                // Copies the whole central file by channel, independent of the current read
                // position of the locked handle.
                fileIn.transferTo(0, fileIn.size(), fileOut);
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }

        } else {
            // Neue Datei mit Standardinhalt anlegen:
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(getCentralPath());
                PropertiesFile def = new PropertiesFile();
                def.setStrict(true);
                // An empty properties file holds no keys, so the next load reads both counts as 0
                // through the "null" path.
                def.store(out, STORE_COMMENT);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Liest die Lizenz Daten ein. Findet sich keine passende Lizenzdatei,
     * wird die Standardlizenz verwendet.
     *
     * @return Lizenzinfo
     */
    private LicenseInfo readLicenseInfo() {
        LOG.debug("Lese Lizenz-Informationen");
        // listFiles returns null when the directory does not exist, and the length access below
        // would then throw.
        File f = new File(PathUtil.getLicenseDir());
        LicenseFileFilter filter = new LicenseFileFilter();
        File[] files = f.listFiles(filter);
        LOG.info("Lese Lizenzen auf Folder [" + f + "] ein.");
        LOG.info("Lizenzen gefunden: [" + files.length + "].");
        for (int i = 0; i < files.length; i++) {
            LicenseChecker checker = new LicenseChecker(files[i]);
            String context = checker.getValue("Context");
            LOG.debug("File: [" + files[i].getName() + "]");
            LOG.debug("Prüfe auf context: [SofTaxGR2021NP]");
            LOG.debug("Context gefunden: [" + context + "]");
            // The first .lic file whose Context matches wins; the order of listFiles is not
            // defined. Without a match the standard licence is used.
            if (context != null && context.equals("SofTaxGR2021NP")) {
                LOG.debug("Context OK");
                return checker;
            }
        }
        return new StandardLicense();
    }

//  ###########################################################################
    // Inner Klasse um Dateien nach *.lic zu filtern
//  ###########################################################################

    private class LicenseFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so files ending in ".LIC" are not read.
            if (name.endsWith(".lic")) {
                return true;
            }
            return false;
        }
    }

//  ###########################################################################
    // Dateizugriffsmethoden
//  ###########################################################################

    /**
     * Liefert den Pfad der Datei, welche aktuell als zentrale Mutex Datei
     * verwendet wird.
     *
     * @return Pfad der zentralen Kontrolldatei.
     */
    private String getActivePath() {
        return activePath;
    }

    /**
     * Liefert den Pfad der Benutzer-Kontrolldatei.
     *
     * @return Pfad
     */
    private String getCentralPath() {
        return centralPath;
    }

    /**
     * Sperrt die Kontrolldateien und öffnet die Streams darauf.
     *
     * @param mayModify ob auch Schreibstreams geöffnet werden.
     */
    private void openControlFiles(boolean mayModify)
            throws LicenseException.OverlapException,
            LicenseException.StreamException,
            LicenseException.LockedException,
            LicenseException.AccessException,
            LicenseException.MissingFileException {

        LOG.debug("Lizenz-Kontrolldateien werden gesperrt und geöffnet");

        LicenseException.StreamException f = null;
        LicenseException.AccessException ex = null;

        //Fehlerflag und dazugehörige Exception für alle Operationen:
        boolean ok = true;
        byte readStreamAttempt = 0;
        boolean doLock = true;

        // 1. Zentrale Mutex Datei sperren:
        if (JfwApplication.isCentralControlEnabled()) {

            // Fehlt die Datei, wird sie nur bei strenger Prüfung trotzdem
            // geöffnet, sonst ignoriert.
            File f1 = new File(getActivePath());
            if (!f1.exists()) {
                // A missing central file is an error only under strict checking. Otherwise central
                // control is skipped, and doLock stays false for the stream step in 4.
                doLock = requiresStrictCheck();
                if (!doLock) {
                    LOG.warn("Lizenz-Kontrolldatei " + getActivePath() + " fehlt und wird ignoriert.");
                }
            }

            if (doLock) {
                try {
                    // Mode "rw" creates the file when it is missing, so in strict mode an absent
                    // central file is created empty rather than reported missing.
                    centralLockedFile = new LockedRandomAccessFile(getActivePath(), "rw");
                    centralLockedFile.setShared(false);
                    lockFile(centralLockedFile);
                } catch (FileNotFoundException e) {
                    LicenseException.MissingFileException missing = new LicenseException.MissingFileException("Lizenz-Kontrolldatei " + getActivePath() + " fehlt.", e);
                    LOG.error(missing.getMessage(), missing);
                    ok = false;
                    throw missing;
                } catch (LicenseException.OverlapException overlap) {
                    if (requiresStrictCheck()) {
                        LOG.error("Fehler beim Sperrversuch der Lizenz-Kontrolldatei "
                                + getActivePath() + ".", overlap);
                        ok = false;
                        throw overlap;
                    }
                    LOG.warn("Fehler beim Sperrversuch der Lizenz-Kontrolldatei "
                            + getActivePath() + ". Wird ignoriert.");
                    // In non-strict mode, an overlap on the central file is ignored and the
                    // finally block releases it. A lock held by another process, however, is
                    // always fatal.
                    doLock = false;
                } catch (LicenseException.LockedException locked) {
                    LOG.error("Die Datei " + getActivePath() + " ist bereits durch einen anderen Benutzer gesperrt.", locked);
                    ok = false;
                    throw locked;
                } finally {
                    if (!ok || !doLock) {
                        closeAll();
                    }
                }
            }
        }

        // 2. Benutzerdatei bei Bedarf erzeugen:
        if (!new File(getCentralPath()).exists()) {
            try {
                createControlFile();
            } catch (IOException e) {
                ok = false;
                ex = new LicenseException.AccessException("Fehler beim Erzeugen von " + getCentralPath(), e);
                LOG.error(ex.getMessage(), ex);
                throw ex;
            } catch (Exception e) {
                ok = false;
                f = new LicenseException.StreamException("Fehler beim Zugriff auf " + getCentralPath(), e);
                LOG.error(f.getMessage(), f);
                throw f;
            } finally {
                if (!ok) {
                    closeAll();
                }
            }
        }

        // 3. Benutzerdatei sperren:
        try {
            userLockedFile = new LockedRandomAccessFile(getCentralPath(), "rw");
            userLockedFile.setShared(false);
            lockFile(userLockedFile);
        } catch (FileNotFoundException e) {
            f = new LicenseException.StreamException("Fehler beim Zugriff auf " + getCentralPath(), e);
            LOG.error(f.getMessage(), f);
            ok = false;
            throw f;
        } catch (LicenseException.OverlapException overlap) {
            LOG.error("Fehler beim Sperrversuch der Lizenz-Kontrolldatei "
                    + getCentralPath() + ".", overlap);
            ok = false;
            throw overlap;
        } catch (LicenseException.LockedException locked) {
            LOG.error("Die Datei " + getCentralPath() + " ist bereits durch einen anderen Benutzer gesperrt.", locked);
            ok = false;
            throw locked;
        } finally {
            if (!ok) {
                closeAll();
            }
        }

        // 4. Streams auf die zentrale Datei öffnen:
        if (JfwApplication.isCentralControlEnabled() && centralLockedFile != null && doLock) {
            // At most two attempts: first through ReadStreamWrapper, and after
            // StreamUnavailableException through the raw stream rewound to offset 0. Setting the
            // counter to 2 ends the loop on success.
            while (ok && doLock && readStreamAttempt < 2) {
                try {
                    // Den Input Stream auf die zentrale Datei definieren:
                    centralReadFile = centralLockedFile.getInputStream();
                    // Beim ersten Versuch über den Wrapper lesen,
                    // sonst direkt ab Dateianfang.
                    if (readStreamAttempt == 0) {
                        centralReadStream = new ReadStreamWrapper(centralReadFile);
                        centralLoaded = true;
                    } else {
                        centralReadStream = centralReadFile;
                        // The raw stream shares the handle's position, so it is rewound to read
                        // from the start.
                        centralLockedFile.seek(0);
                    }

                    // Den Schreibstream auf dieselbe Datei:
                    if (mayModify) {
                        centralWriteStream = centralLockedFile.getOutputStream();
                    }
                    readStreamAttempt = 2;
                } catch (StreamUnavailableException unavailable) {
                    readStreamAttempt++;
                } catch (IOException e) {
                    ex = new LicenseException.AccessException("Fehler beim Öffnen der Streams auf "
                            + getActivePath() + ".", e);

                    if (requiresStrictCheck()) {
                        ok = false;
                        LOG.error(ex.getMessage(), ex);
                        throw ex;
                    }
                    LOG.warn(ex.getMessage() + " Wird ignoriert.", ex);
                    // A non-strict stream failure drops central control for this cycle: the
                    // finally block releases the file and leaves centralLockedFile null.
                    doLock = false;
                } catch (Exception e) {
                    f = new LicenseException.StreamException("Fehler beim Öffnen der Streams auf "
                            + getActivePath() + ".", e);

                    if (requiresStrictCheck()) {
                        ok = false;
                        LOG.error(f.getMessage(), f);
                        throw f;
                    }
                    LOG.warn(f.getMessage() + " Wird ignoriert.", f);
                    doLock = false;
                } finally {
                    if (!ok || !doLock) {
                        closeStreams();
                    }
                }
            }
        }

        // 5. Streams auf die Benutzerdatei öffnen:
        readStreamAttempt = 0;
        // The same two-attempt scheme as for the central file, but any failure on the user file is
        // fatal.
        while (ok && readStreamAttempt < 2) {
            try {
                // Den Input Stream auf die Benutzerdatei definieren:
                userReadFile = userLockedFile.getInputStream();
                // Beim ersten Versuch über den Wrapper lesen,
                // sonst direkt ab Dateianfang.
                if (readStreamAttempt == 0) {
                    userReadStream = new ReadStreamWrapper(userReadFile);
                    userLoaded = true;
                } else {
                    userReadStream = userReadFile;
                    userLockedFile.seek(0);
                }

                // Den Schreibstream auf dieselbe Datei:
                if (mayModify) {
                    userWriteStream = userLockedFile.getOutputStream();
                }
                readStreamAttempt = 2;
            } catch (StreamUnavailableException unavailable) {
                readStreamAttempt++;
            } catch (IOException e) {
                ok = false;
                ex = new LicenseException.AccessException("Fehler beim Öffnen der Streams auf "
                        + getCentralPath(), e);
                LOG.error(ex.getMessage(), ex);
                throw ex;
            } catch (Exception e) {
                ok = false;
                f = new LicenseException.StreamException("Fehler beim Öffnen der Streams auf "
                        + getCentralPath(), e);
                LOG.error(f.getMessage(), f);
                throw f;
            } finally {
                if (!ok) {
                    closeAll();
                }
            }
        }
    }

    /**
     * Schliesst die Streams auf die zentrale Datei und gibt deren Sperre frei.
     */
    private void closeStreams() {
        try {
            if (centralWriteStream != null) centralWriteStream.close();
        } catch (IOException e) {
        } finally {
            centralWriteStream = null;
        }

        try {
            if (centralReadStream != null) centralReadStream.close();
        } catch (IOException e) {
        } finally {
            centralReadStream = null;
        }

        try {
            if (centralReadFile != null) centralReadFile.close();
        } catch (IOException e) {
        } finally {
            centralReadFile = null;
        }

        if (centralLockedFile != null) {
            try {
                centralLockedFile.release();
            } catch (IOException e) {
                // If release fails, the field is still nulled in the finally block, so the lock
                // object is no longer reachable from here.
                return;
            } finally {
                centralLockedFile = null;
            }
        }
    }

    /**
     * Schliesst die Streams auf die Benutzerdatei und gibt deren Sperre frei.
     */
    private void closeUserStreams() {
        try {
            if (userWriteStream != null) userWriteStream.close();
        } catch (IOException e) {
        } finally {
            userWriteStream = null;
        }

        try {
            if (userReadStream != null) userReadStream.close();
        } catch (IOException e) {
        } finally {
            userReadStream = null;
        }

        try {
            if (userReadFile != null) userReadFile.close();
        } catch (IOException e) {
        } finally {
            userReadFile = null;
        }

        if (userLockedFile != null) {
            try {
                userLockedFile.release();
            } catch (IOException e) {
                return;
            } finally {
                userLockedFile = null;
            }
        }
    }

    /**
     * The user file is closed first, then the central one. Both methods are idempotent because
     * every field is nulled after closing.
     */
    private void closeAll() {
        closeUserStreams();
        closeStreams();
    }

//  ###########################################################################
    // Sperren der Kontrolldateien
//  ###########################################################################

    /**
     * Diese Methode sperrt die Datei für den exklusiven Zugriff. Existiert
     * bereits ein Lock für die Datei, so wird eine Exception geworfen.
     *
     * @throws LicenseException.LockedException  falls die Datei bereits anderweitig gesperrt ist
     * @throws LicenseException.OverlapException falls die Sperre in diesem Prozess schon besteht
     *                                           oder der Zugriff fehlschlägt
     */
    private void lockFile(LockedRandomAccessFile file) throws LicenseException.LockedException, LicenseException.OverlapException {
        String targetPath = file.getFile().getAbsolutePath();
        LOG.debug("Versuche Lizenz-Kontrolldatei " + targetPath + " zu sperren.");

        try {
            // Sperrversuch:
            if (file.tryLock() == null) {

                LicenseException.LockedException locked = new LicenseException.LockedException("Lizenz-Kontrolldatei " + targetPath + " ist von einem anderen Benutzer oder Prozess gesperrt.");
                LOG.error(locked.getMessage(), locked);
                throw locked;
            }
            LOG.trace("Sperre von " + targetPath + " erfolgreich.");
        } catch (OverlappingFileLockException e) {
            LicenseException.OverlapException overlap = new LicenseException.OverlapException("Datei "
                    + targetPath + " ist bereits von diesem Prozess gesperrt. "
                    + "Entweder ist ein vorausgegangenes Aufheben der Sperre gescheitert oder "
                    + "ein Programmrfehler liegt vor.", e);
            LOG.error(overlap.getMessage(), overlap);
            throw overlap;
        } catch (IOException e) {
            // Plain I/O errors while locking are reported as OverlapException, so the non-strict
            // central path in openControlFiles ignores them too.
            LicenseException.OverlapException overlap = new LicenseException.OverlapException("Fehler beim Zugriff auf " + targetPath, e);
            LOG.error(overlap.getMessage(), overlap);
            throw overlap;
        }
    }
}
