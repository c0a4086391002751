/*
 * Supplies default settings: string keys for layout, zoom, autosave, printing, fiduciary and
 * attachment options, plus a lazily created singleton that loads bundled defaults from a
 * properties resource. Reads go through getProperty, which answers most keys from the inherited
 * store but handles three directory keys specially. The import directory is looked for first in a
 * per-period properties file whose path comes from Settings, then in a per-period Settings entry,
 * then in a default directory. Operating-system subclasses reuse these keys and lookups while
 * loading their own resource and keeping their own singleton. They can also call getPdfViewerCmd
 * so that the per-period file can override the viewer command.
 */
package ch.talterio.jastine.pub.defaults;

import ch.talterio.jastine.defaults.DefaultProperties;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.io.FileHandle;
import ch.talterio.jfw.properties.AbstractDefaultProperties;
import ch.talterio.jfw.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PubDefaultProperties
  extends DefaultProperties {

    static final Logger LOG = Logger.getLogger("jastine.pub.defaults.JstPubDefaultProperties");

    public static final String ATTACHMENTS_IMPORT_DIR = "jastine.pub.attachments.importdir";
    public static final String ATTACHMENTS_CLOUD_URL = "jastine.pub.attachments.cloud.url";

    /**
     * Keys starting with an underscore; SAVE_DIR and IMPORT_DIR are intercepted by getProperty
     * below instead of being read straight from the loaded defaults.
     */
    public static final String SAVE_PASSWORD = "_SavePassword";
    public static final String SAVE_DIR = "_SaveDir";
    public static final String IMPORT_DIR = "_ImportDir";
    public static final String LAST_USED_STE = "_LastUsedStE";

    /**
     * PROP_FILE_PER_PERIOD and SAVE_DIR_PER_PERIOD are looked up in Settings, not in this store:
     * the first names the properties file read by resolveImportDir and getPdfViewerCmd, the second
     * is a fallback save directory.
     */
    public static final String PROP_FILE_PER_PERIOD = "jastine.pub.propfilevorperiode";
    public static final String SAVE_DIR_PER_PERIOD = "jastine.pub.savedirvorperiode";
    public static final String FILE_TYPE_PER_PERIOD = "jastine.pub.filetypvorperiode";
    public static final String FILE_TYPE = "jastine.pub.filetyp";
    // Startpanelfilter "nur abgeschlossene"
    public static final String START_PANEL_FILTER_ACCOMPLISHED = "startpanel.filterAccomplished";
    // .. Crawler
    public static final String START_PANEL_CRAWLER_ENABLED = "startpanel.crawler.enabled";
    // .. pdf mit lokalem viewer starten
    public static final String PDF_VIEWER_CMD = "pdf.viewer.cmd";
    public static final String PDF_VIEWER_USE_EXTERNAL = "pdf.viewer.useexternal";
    public static final String ZOOM_FACTOR_DIALOG = "factor.zoom.dialog";
    public static final String ZOOM_FACTOR_WEGLEITUNG = "factor.zoom.wegleitung";
    public static final String ZOOM_FACTOR_ANLEITUNG = "factor.zoom.anleitung";
    public static final String FRAME_COORD_HAUPT = "frame.coord.haupt";
    public static final String FRAME_COORD_WEGLEITUNG = "frame.coord.wegleitung";
    public static final String FRAME_COORD_ANLEITUNG = "frame.coord.anleitung";
    public static final String FRAME_COORD_PREVIEW = "frame.coord.preview";
    // split positions
    public static String INTEGER_SPLIT_WEGLEITUNG = "integer.split.wegleitung";
    public static String INTEGER_SPLIT_ANLEITUNG = "integer.split.anleitung";
    public static final String FRAME_STATE_HAUPT = "frame.state.haupt";
    public static final String FRAME_STATE_PREVIEW = "frame.state.preview";
    public static final String FRAME_STATE_WEGLEITUNG = "frame.state.wegleitung";
    public static final String FRAME_STATE_ANLEITUNG = "frame.state.anleitung";
    // .. zoom factor for Neuerungen
    public static String ZOOM_FACTOR_NEUERUNGEN = "factor.zoom.neuerungen";
    public static String FRAME_COORD_NEUERUNGEN = "frame.coord.neuerungen";
    public static String INTEGER_SPLIT_NEUERUNGEN = "integer.split.neuerungen";
    public static String FRAME_STATE_NEUERUNGEN = "frame.state.neuerungen";
    // .. option that determines weather Neuerungen is shown when the app is started or not
    public static String NEUERUNGSDLG_START_SHOW = "neuerungsdlg.start.show";
    public static String NEUERUNGSDLG_DRUCK_SHOW = "neuerungsdlg.druck.show";
    // option that determines weather LastUsedStE-Dialog is shown
    public static String LASTUSEDLISTE_SHOW = "lastusedliste.show";
    // autosaver
    public static String AUTOSAVER_TIME = "autosaver.time";
    public static String AUTOSAVER_INTERVAL = "autosaver.interval";
    public static String AUTOSAVER_FILES_TO_KEEP = "autosaver.filesToKeep";
    public static String AUTOSAVER_CORRUPT_STERK_PATH = "autosaver.corruptSterkPath";
    public static String AUTOSAVER_CONSISTENT_AUTOSAVE_PATH = "autosaver.consistentAutosavePath";
    // Fiduciary Data
    public static String FIDUCIARY_ENABLED = "fiduciary.enabled";
    public static String DEFAULT_ACCOUNTING_CLERK_NAME = "default.accounting.clerk.name";
    public static String REPRESENTATIVE_NAME = "representative.name";
    public static String REPRESENTATIVE_LASTNAME = "representative.lastname";
    public static String REPRESENTATIVE_FIRSTNAME = "representative.firstname";
    public static String REPRESENTATIVE_PHONE = "representative.phone";
    public static String REPRESENTATIVE_MAIL = "representative.mail";
    public static String REPRESENTATIVE_STREET = "representative.street";
    public static String REPRESENTATIVE_STREET_SUPPLEMENT = "representative.streetsupplement";
    public static String REPRESENTATIVE_CODE = "representative.code";
    public static String REPRESENTATIVE_ZIPCODE = "representative.zipcode";
    public static String REPRESENTATIVE_CITY = "representative.city";

    public static final String FIDUCIARY_LOOKUP_DIR = "jastine.pub.fiduciary.lookupdir";

    // Properties fuer Druckfunktion
    public static String PRINT_SAVE_STE_AS_PDF = "print.save_ste_as_pdf";
    public static String PRINT_MARGIN_RECTANGLE = "print.margin.rectangle";
    public static String PRINT_REPORT_PAGEFOOTER_RECTANGLE = "print.report.pagefooter.rectangle";
    public static String PRINT_WATERMARK_SUPRESSED = "print.watermark.supressed";

    public static final String NAVIGATION_SHOW_STATUS_SYMBOLS = "navigation.show.status.symbols";

    // Keys fuer Settings
    public static final String[] PROPERTY_KEYS = new String[]
        {
            ATTACHMENTS_IMPORT_DIR,
            PubDefaultProperties.SAVE_DIR,
            PDF_VIEWER_CMD,
            PDF_VIEWER_USE_EXTERNAL,
            PubDefaultProperties.NEUERUNGSDLG_START_SHOW,
            PubDefaultProperties.NEUERUNGSDLG_DRUCK_SHOW,
            PubDefaultProperties.LASTUSEDLISTE_SHOW,
            PubDefaultProperties.AUTOSAVER_TIME,
            // properties fuer Druck-Funktion
            PubDefaultProperties.PRINT_SAVE_STE_AS_PDF,
            // property fuer Updater-Proxy
            "updaterproxymode"
        };

    // Keys fuer Zoom-Werte
    public static final String[] ZOOM_DIALOG_KEYS = new String[]
        {
            ZOOM_FACTOR_DIALOG
        };

    // Keys for Extras/Liste StE
    public static String EXTRAS_LISTE_STE_IS_ACCOMPLISHED = "extras.listeSte.isAccomplished";
    public static String EXTRAS_LISTE_STE_IS_CURRENT = "extras.listeSte.isCurrent";
    public static String EXTRAS_LISTE_STE_FILE_NAME = "extras.listeSte.fileName";

    // Keys for Beilagen
    public static String BEILAGEN_NAVTREE_WINDOWPREFS = "beilagen_navtree.windowprefs";

    public static String BEILAGENPANEL_PREFSIZE = "beilagenpanel.prefsize";

    public static String VALIDIERUNGSPANEL_PREFSIZE_HORIZONTAL = "validierungspanel.prefsize.horizontal";
    public static String VALIDIERUNGSPANEL_PREFSIZE_VERTICAL = "validierungspanel.prefsize.vertical";

    /**
     * Paired with the position values SOUTH and EAST declared next to it.
     */
    public static final String VALIDATION_PANEL_POSITION = "validationpanel.position";
    public static final String SOUTH = "south";
    public static final String EAST = "east";

    public static String NAVIGATIONPANEL_MIN_WIDTH = "navigationpanel.minWidth";
    public static String BEILAGENPANEL_MIN_WIDTH = "beilagenpanel.minWidth";
    public static String VALIDATION_PANEL_MIN_WIDTH = "validationpanel.minWidth";
    public static String VALIDATION_PANEL_MIN_HEIGHT = "validationpanel.minHeight";
    public static String VALIDATION_PANEL_WIDTH = "validationpanel.width";
    public static String VALIDATION_PANEL_HEIGHT = "validationpanel.height";

    // Keys for the "always on top" state of the preview dialog
    public static final String ATTACHMENTS_PREVIEW_ALWAYS_ON_TOP_ENABLED = "attachments.preview.alwaysOnTop.enabled";
    public static final String ATTACHMENTS_PREVIEW_ALWAYS_ON_TOP_STATUS = "attachments.preview.alwaysOnTop.status";

    // Test based jumping to previous year
    public static String TEST_OPEN_PREVIOUS_YEAR = "test.openPreviousYear";

    /**
     * Singleton of exactly this class; each OS-specific subclass hides getInstance and keeps its
     * own field, so this one is set and cleared only through this class's getInstance and
     * destruct.
     */
    private static PubDefaultProperties INSTANCE = null;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance; after destruct
     * the next call builds a fresh object.
     */
    public static synchronized AbstractDefaultProperties getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new PubDefaultProperties();
        }
        return INSTANCE;
    }

    @Override
    public synchronized void destruct()
    {
        // The inherited state is released before the static reference is dropped, so the next
        // getInstance call starts from a new object.
        release();
        INSTANCE = null;
    }

    @Override
    protected void loadDefaults()
    {
        try
        {
            // The relative resource name resolves against this class's package; an IOException is
            // only logged and not rethrown.
            load(PubDefaultProperties.class.getResourceAsStream("JstPubDefaults.properties"));
        } catch (IOException e)
        {
            LOG.error("Cannot initialize Jastine-Pub-Defaults.", e);
        }
    }


    @Override
    public String getProperty(String key)
    {
        // Only these three keys are redirected; every other key, the per-period ones included,
        // falls through to the inherited lookup. Example: getProperty(SAVE_DIR) returns the stored
        // path after creating it on disk if absent, while getProperty(ATTACHMENTS_IMPORT_DIR) with
        // no stored value returns the default directory.
        if (IMPORT_DIR.equals(key))
            return resolveImportDir();
        else if (SAVE_DIR.equals(key))
            return ensureDirectory(super.getProperty(key));
        else if (ATTACHMENTS_IMPORT_DIR.equals(key))
            return importDirOrDefault(super.getProperty(key));

        return super.getProperty(key);
    }

    /**
     * Tries three candidates in turn, and the first two count only if they name an existing
     * directory: the SAVE_DIR entry of the per-period file, then the Settings value for
     * SAVE_DIR_PER_PERIOD, then StringUtils.getDefaultDirectory. The IMPORT_DIR entry of the store
     * itself is never consulted.
     */
    private String resolveImportDir()
    {
        String result = null;
        Object local = null;

        Properties prop = new Properties();
        String file =
            Settings.getInstance().getProperty(PROP_FILE_PER_PERIOD);
        try
        {
            // Any failure here, such as a null or missing file path, an unreadable file or a
            // missing SAVE_DIR entry (new File(null) throws), is swallowed by the empty catch and
            // moves on to the next stage.
            prop.load(new FileInputStream(file));
            String savedir = prop.getProperty(SAVE_DIR);
            File sf = new File(savedir);
            if (sf.isDirectory())
            {
                result = savedir;
            }
        } catch (Exception x)
        {
        }

        // Reached both when reading the per-period file failed and when its entry named something
        // that is not a directory.
        if (result == null)
        {
            String savedir = Settings.getInstance().getProperty(SAVE_DIR_PER_PERIOD);
            if (savedir != null && new File(savedir).isDirectory())
                result = savedir;
        }

        // Final fallback when neither candidate is an existing directory.
        if (result == null)
            result = StringUtils.getDefaultDirectory();

        return result;
    }

    /**
     * Returns the name unchanged, null included; a missing directory is first created through
     * mkdirs, whose result is not checked, so the returned path is the same whether or not
     * creation succeeded.
     */
    private String ensureDirectory(String name)
    {
        if (name != null)
        {
            FileHandle dir = new FileHandle(name);
            if (!dir.exists())
                dir.mkdirs();
        }
        return name;
    }

    /**
     * Any non-null stored value is returned as is; only a missing key falls back to the default
     * directory.
     */
    private String importDirOrDefault(String dirName)
    {
        if (dirName != null)
            return dirName;

        return StringUtils.getDefaultDirectory();
    }

    /**
     * Lets the per-period properties file override the viewer command: its PDF_VIEWER_CMD entry is
     * used when present, otherwise the inherited store's value. super.getProperty here is the
     * parent class's lookup, not a subclass's overriding getProperty, so the Linux and Mac
     * subclasses can call this from their own getProperty without recursing.
     */
    protected String getPdfViewerCmd()
    {
        String result = null;

        Properties prop = new Properties();
        String file =
            Settings.getInstance().getProperty(PROP_FILE_PER_PERIOD);
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream(file);
            prop.load(fin);
            result = prop.getProperty(PDF_VIEWER_CMD);
        } catch (Exception x)
        {
        } finally
        {
            // Closing runs in finally; when opening failed fin is still null and the resulting
            // exception is swallowed by the inner catch.
            try
            {
                fin.close();
            } catch (Exception ignored)
            {
            }
        }

        // Null covers every failure above as well as a file without the key.
        if (result == null)
            result = super.getProperty(PDF_VIEWER_CMD);

        return result;
    }
}
