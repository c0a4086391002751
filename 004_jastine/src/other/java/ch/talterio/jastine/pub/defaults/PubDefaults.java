/*
 * Supplies the application's default preferences: a lazily created shared instance loads
 * JstPubDefaults.properties from this class's package through loadDefaults, and getProperty serves
 * values from it while rewriting three directory keys on the way out. Import-directory lookups go
 * through resolveImportDir, which tries a properties file named by AppConfig, then a second
 * AppConfig value, then Utils.getDefaultDirectory(). Reading the save directory creates it on disk
 * as a side effect, and the attachments import directory falls back to the default directory when
 * unset. The public constants name the property keys, and a few of them are read from AppConfig
 * instead of this store.
 */
package ch.talterio.jastine.pub.defaults;

import ch.talterio.jastine.prefs.BaseProperties;
import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.props.PropertiesProvider;
import ch.talterio.jfw.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PubDefaults extends BaseProperties {
    static final Logger LOG = Logger.getLogger("jastine.pub.defaults.JstPubDefaultProperties");
    
    
    /**
     * Intercepted by getProperty: a null stored value is replaced by Utils.getDefaultDirectory().
     */
    public static final String IMPORT_DIR_KEY = "jastine.pub.attachments.importdir";
    public static final String CLOUD_URL_KEY = "jastine.pub.attachments.cloud.url";
    public static final String SAVE_PASSWORD_KEY = "_SavePassword";
    
    /**
     * Intercepted by getProperty, which creates the named directory when it is missing before
     * returning the value; resolveImportDir also reads this key from the properties file it opens.
     */
    public static final String SAVE_DIR_KEY = "_SaveDir";
    /**
     * getProperty answers this key from resolveImportDir instead of the stored value, so anything
     * stored under it is never returned.
     */
    public static final String LEGACY_IMPORT_DIR_KEY = "_ImportDir";
    
    /**
     * Same string that LastUsedFiles uses as its slot prefix, giving keys such as
     * _LastUsedStE1.text.
     */
    public static final String LAST_USED_KEY = "_LastUsedStE";
    
    /**
     * Read from AppConfig, not from this store, and opened as the path of a properties file in
     * resolveImportDir.
     */
    public static final String PROP_FILE_PER_PERIOD_KEY = "jastine.pub.propfilevorperiode";
    
    /**
     * Also read from AppConfig; its value is the second candidate directory in resolveImportDir.
     */
    public static final String SAVE_DIR_PER_PERIOD_KEY = "jastine.pub.savedirvorperiode";
    
    public static final String FILE_TYPE_PER_PERIOD_KEY = "jastine.pub.filetypvorperiode";
    
    
    public static final String FILE_TYPE_KEY = "jastine.pub.filetyp";
    
    public static final String FILTER_ACCOMPLISHED_KEY = "startpanel.filterAccomplished";
    public static final String CRAWLER_ENABLED_KEY = "startpanel.crawler.enabled";
    
    public static final String PDF_VIEWER_EXTERNAL_KEY = "pdf.viewer.useexternal";
    
    public static final String ZOOM_DIALOG_KEY = "factor.zoom.dialog";
    
    public static final String ZOOM_WEGLEITUNG_KEY = "factor.zoom.wegleitung";
    public static final String ZOOM_ANLEITUNG_KEY  = "factor.zoom.anleitung";
    
    public static final String FRAME_COORD_MAIN_KEY       = "frame.coord.haupt";
    public static final String FRAME_COORD_WEGLEITUNG_KEY = "frame.coord.wegleitung";
    public static final String FRAME_COORD_ANLEITUNG_KEY  = "frame.coord.anleitung";
    public static final String FRAME_COORD_PREVIEW_KEY    = "frame.coord.preview";
    
    public static String SPLIT_WEGLEITUNG_KEY   = "integer.split.wegleitung";
    public static String SPLIT_ANLEITUNG_KEY    = "integer.split.anleitung";
    
    public static final String FRAME_STATE_MAIN_KEY 		= "frame.state.haupt";
    public static final String FRAME_STATE_PREVIEW_KEY 		= "frame.state.preview";
    public static final String FRAME_STATE_WEGLEITUNG_KEY 	= "frame.state.wegleitung";
    public static final String FRAME_STATE_ANLEITUNG_KEY 	= "frame.state.anleitung";
    
    
    public static String ZOOM_NEUERUNGEN_KEY = "factor.zoom.neuerungen";
    public static String FRAME_COORD_NEUERUNGEN_KEY = "frame.coord.neuerungen";
    public static String SPLIT_NEUERUNGEN_KEY = "integer.split.neuerungen";
    public static String FRAME_STATE_NEUERUNGEN_KEY = "frame.state.neuerungen";
    
    public static String NEUERUNGSDLG_START_KEY = "neuerungsdlg.start.show";
    public static String NEUERUNGSDLG_DRUCK_KEY = "neuerungsdlg.druck.show";
    
    public static String LAST_USED_LIST_SHOW_KEY = "lastusedliste.show";
    
    public static String AUTOSAVER_TIME_KEY = "autosaver.time";
    public static String AUTOSAVER_INTERVAL_KEY = "autosaver.interval";
    public static String AUTOSAVER_FILES_TO_KEEP_KEY = "autosaver.filesToKeep";
    public static String AUTOSAVER_CORRUPT_PATH_KEY = "autosaver.corruptSterkPath";
    public static String AUTOSAVER_CONSISTENT_PATH_KEY = "autosaver.consistentAutosavePath";
    
    public static String FIDUCIARY_ENABLED_KEY = "fiduciary.enabled";
    
    public static String DEFAULT_CLERK_NAME_KEY = "default.accounting.clerk.name";
    public static String REPRESENTATIVE_NAME_KEY = "representative.name";
    public static String REPRESENTATIVE_LASTNAME_KEY = "representative.lastname";
    public static String REPRESENTATIVE_FIRSTNAME_KEY = "representative.firstname";
    public static String REPRESENTATIVE_PHONE_KEY = "representative.phone";
    public static String REPRESENTATIVE_MAIL_KEY = "representative.mail";
    public static String REPRESENTATIVE_STREET_KEY = "representative.street";
    public static String REPRESENTATIVE_STREET_SUPPLEMENT_KEY = "representative.streetsupplement";
    public static String REPRESENTATIVE_CODE_KEY = "representative.code";
    public static String REPRESENTATIVE_ZIPCODE_KEY = "representative.zipcode";
    public static String REPRESENTATIVE_CITY_KEY = "representative.city";
    
    public static final String FIDUCIARY_LOOKUP_DIR_KEY = "jastine.pub.fiduciary.lookupdir";
    
    public static String PRINT_SAVE_STE_AS_PDF_KEY = "print.save_ste_as_pdf";
    
    public static String PRINT_MARGIN_RECTANGLE_KEY = "print.margin.rectangle";
    
    public static String PRINT_PAGEFOOTER_RECTANGLE_KEY = "print.report.pagefooter.rectangle";
    
    public static String PRINT_WATERMARK_SUPPRESSED_KEY = "print.watermark.supressed";
    
    public static final String NAVIGATION_STATUS_SYMBOLS_KEY = "navigation.show.status.symbols"; 
    
    
    
    /**
     * The last key in this array is a bare literal with no named constant.
     */
    public static final String[] DEFAULT_KEYS = new String[] { IMPORT_DIR_KEY, SAVE_DIR_KEY, 
                                                               PDF_VIEWER_EXTERNAL_KEY, NEUERUNGSDLG_START_KEY, 
                                                               NEUERUNGSDLG_DRUCK_KEY, LAST_USED_LIST_SHOW_KEY,
                                                               AUTOSAVER_TIME_KEY, PRINT_SAVE_STE_AS_PDF_KEY, "updaterproxymode" };

    public static final String[] ZOOM_KEYS = new String[] { ZOOM_DIALOG_KEY, };
    
    public static String LISTE_STE_ACCOMPLISHED_KEY = "extras.listeSte.isAccomplished";
    
    public static String LISTE_STE_CURRENT_KEY = "extras.listeSte.isCurrent";
    
    public static String LISTE_STE_FILENAME_KEY = "extras.listeSte.fileName";
    
    public static String BEILAGEN_NAVTREE_WINDOWPREFS_KEY = "beilagen_navtree.windowprefs";
    
    
    public static String BEILAGEN_PANEL_PREFSIZE_KEY = "beilagenpanel.prefsize";
    
    public static String VALIDIERUNG_PREFSIZE_HORIZONTAL_KEY = "validierungspanel.prefsize.horizontal";
    public static String VALIDIERUNG_PREFSIZE_VERTICAL_KEY = "validierungspanel.prefsize.vertical";
    public static final String VALIDATION_POSITION_KEY = "validationpanel.position";
    public static final String SOUTH = "south";
    public static final String EAST = "east";
    
    public static String NAVIGATION_MIN_WIDTH_KEY = "navigationpanel.minWidth";
    public static String BEILAGEN_MIN_WIDTH_KEY = "beilagenpanel.minWidth";
    public static String VALIDATION_MIN_WIDTH_KEY = "validationpanel.minWidth";
    public static String VALIDATION_MIN_HEIGHT_KEY = "validationpanel.minHeight";
    public static String VALIDATION_WIDTH_KEY = "validationpanel.width";
    public static String VALIDATION_HEIGHT_KEY = "validationpanel.height";
    
    public static final String ALWAYS_ON_TOP_ENABLED_KEY = "attachments.preview.alwaysOnTop.enabled";
    
    public static final String ALWAYS_ON_TOP_STATUS_KEY = "attachments.preview.alwaysOnTop.status";
    
    public static String TEST_OPEN_PREVIOUS_YEAR_KEY = "test.openPreviousYear";
    
    /**
     * Null until the first getInstance call and again after destruct.
     */
    private static PubDefaults instance = null;
    
    /**
     * Synchronized on the class, so concurrent first calls create only one instance; the declared
     * return type is the provider interface, not PubDefaults.
     */
    public static synchronized PropertiesProvider getInstance() {
        if (instance == null) {
            instance = new PubDefaults();
        }
        return instance;
    }
    
    @Override
    public synchronized void destruct() {
        // Dropping the shared reference after dispose means the next getInstance builds and loads
        // a fresh object.
        dispose();
        instance = null;
    }
    
    
    
    
    @Override
    protected void loadDefaults() {
        try {
            // An IOException while reading the bundled resource is logged and not rethrown,
            // leaving the defaults unloaded.
            load(PubDefaults.class.getResourceAsStream("JstPubDefaults.properties"));
            
        } catch (IOException ex) {
            LOG.error("Cannot initialize Jastine-Pub-Defaults.", ex);
        }
    }
    
    
    @Override
    public String getProperty(String key)
    {
        // The literals equal LEGACY_IMPORT_DIR_KEY, SAVE_DIR_KEY and IMPORT_DIR_KEY; every other
        // key goes straight to the inherited lookup.
        if ("_ImportDir".equals(key)) {
            // The stored value is ignored and the directory is computed anew on every call.
            return resolveImportDir();
        } else 
        if ("_SaveDir".equals(key) ) {
            String saveDirWeWantToUpdate = super.getProperty(key);
            // The stored path is returned unchanged after making sure it exists, so a read of this
            // key can create directories.
            return ensureDirectory(saveDirWeWantToUpdate);
        } else 
        if ("jastine.pub.attachments.importdir".equals(key)) {
            String ret = super.getProperty(key);
            // Only null is replaced; an empty string is returned as stored.
            return defaultDirectory(ret);
        }
        return super.getProperty(key);
    }    


      
    
    // save directory of the previous period, falling back to the default directory
    private String resolveImportDir() {
        Properties props = new Properties();
        String saveDir = null;
        String currK = null;
        String vorPeriodeName = AppConfig.getInstance().getValue(PROP_FILE_PER_PERIOD_KEY);
        
        try {
            // Any failure here, such as a missing AppConfig value, an unreadable file or no
            // SAVE_DIR_KEY entry (new File(null) throws NullPointerException), is swallowed by the
            // empty catch and leads to the next fallback.
            props.load(new FileInputStream(vorPeriodeName));
            currK = props.getProperty(PubDefaults.SAVE_DIR_KEY);
            // Accepted only when the path names an existing directory; a path to a plain file or a
            // missing folder falls through.
            if (new File(currK).isDirectory()) {
                saveDir = currK;
            }
        } catch (Exception e) {
        }

        if (saveDir == null) {
            currK = AppConfig.getInstance().getValue(SAVE_DIR_PER_PERIOD_KEY);
            // The null check matters here because this branch has no catch around new File.
            if (currK != null && new File(currK).isDirectory()) {
                saveDir = currK;
            }
        }

        if (saveDir == null) {
            // Last resort when neither candidate names an existing directory.
            saveDir = Utils.getDefaultDirectory();
        }

        return saveDir;
    }

    private String ensureDirectory(String saveDirWeWantToUpdate) {
        // A null path passes through untouched; the result of mkdirs is not checked, so the path
        // is returned even if creation failed.
        if (saveDirWeWantToUpdate != null) {
            ch.talterio.jfw.io.ExtendedFile lo = new ch.talterio.jfw.io.ExtendedFile(saveDirWeWantToUpdate);
            if (!lo.exists()) {
                lo.mkdirs();
            }
        }
        return saveDirWeWantToUpdate;
    }

    private String defaultDirectory(String ret) {
        if (ret != null) {
          // An empty string counts as set and is returned unchanged.
          return ret;
        } else {
          return Utils.getDefaultDirectory();
        }
    }    
}
