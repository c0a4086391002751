package ch.talterio.jastine.pub.defaults;

import ch.talterio.jastine.config.ConfigProperties;
import ch.talterio.jfw.SystemSettings;
import ch.talterio.jfw.io.FwFile;
import ch.talterio.jfw.props.PropertiesBase;
import ch.talterio.jfw.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Standard-Einstellungen des Jastine-Pub mit den zugehörigen Property-Keys.
 */
public class DefaultProperties extends ConfigProperties 
{

	/** Logger */	
	static final Logger LOG = 
		Logger.getLogger("jastine.pub.defaults.JstPubDefaultProperties");
	
	/** Importverzeichnis für Beilagen (Attachments) */
	public final static String ATTACHMENTS_IMPORT_DIR_KEY = 
		"jastine.pub.attachments.importdir";

    /** URL für Beilagenablage */
    public static final String ATTACHMENTS_CLOUD_URL_KEY = 
        "jastine.pub.attachments.cloud.url";
    
	/**
	 * Ob Passwort gespeichert werden soll
	 */
	public final static String SAVE_PASSWORD_KEY = "_SavePassword";

	/**
	 * Save-Directory-Property.
	 */
	public final static String SAVE_DIR_KEY = "_SaveDir";
	/**
	 * Import-Directory-Property.
	 */
	public final static String IMPORT_DIR_KEY = "_ImportDir";
	/**
	 * Key für Liste der letzten Nutzungen ({@value}, LastUsedSte).
	 */
	public static final String LAST_USED_STE_KEY = "_LastUsedStE";
	
	/** Property Key der auf die Property-Datei für die Periode verweist. */
	public final static String PROP_FILE_FOR_PERIOD_KEY = 
		"jastine.pub.propfilevorperiode";
	
	/** Property Key für SaveDir für die Periode. */
	public final static String SAVE_DIR_FOR_PERIOD_KEY = 
		"jastine.pub.savedirvorperiode";
	
	/** Property Key für SteTreiberFileTyp für die Periode. */
	public final static String FILE_TYPE_FOR_PERIOD_KEY = 
		"jastine.pub.filetypvorperiode";
	
	/** Property Key des SteTreiberFileTyp. */
	public final static String FILE_TYPE_KEY = "jastine.pub.filetyp";
	
	/** Key für Accomplished-Filtereinstellung. */
	public static final String FILTER_ACCOMPLISHED_KEY = 
		"startpanel.filterAccomplished";
	
	/** Key für Crawler-Initialisierung. */
	public static final String CRAWLER_ENABLED_KEY = 
		"startpanel.crawler.enabled";
	
	/** Key für Modern-Modus. */
	public static final String MODERN_ENABLED_KEY = 
		"startpanel.modern.enabled";
	
	/**  Key für externen PDF-Viewer. */
	public static final String PDF_VIEWER_EXTERNAL_KEY =
		"pdf.viewer.useexternal";
	
	/**  Key für Zoom-Faktor eines Dialogs der PDF-Vorschauen enthält. */
	public static final String ZOOM_DIALOG_KEY = "factor.zoom.dialog";
	
	/** Key für Wegleitungs-Zoom-Faktor. */
	public static final String ZOOM_WEGLEITUNG_KEY = "factor.zoom.wegleitung";
	
	/** Key für Anleitungs-Zoom-Faktor. */
	public static final String ZOOM_ANLEITUNG_KEY = "factor.zoom.anleitung";
	
	/** Key für Hauptframe-Koordinaten und Grösse. */
	public static final String COORD_MAIN_KEY = "frame.coord.haupt";
	
	/** Key für Wegleitungs-Frame-Koordinaten und Grösse. */
	public static final String COORD_WEGLEITUNG_KEY = 
		"frame.coord.wegleitung";
	
	/** Key für Anleitungs-Koordinaten und Grösse. */
	public static final String COORD_ANLEITUNG_KEY = "frame.coord.anleitung";
	
	/** Key für Vorschau-Koordinaten und Grösse. */
	public static final String COORD_PREVIEW_KEY = 
		"frame.coord.preview";
	
	/**
	 * Key und Name für Wegleitungsteiler(Panel-Grössen).
	 */
	public static String SPLIT_WEGLEITUNG_KEY = 
		"integer.split.wegleitung";
	
	/**
	 * Key und Name für Anleitungsteiler(Panel-Grössen).
	 */
	public static String SPLIT_ANLEITUNG_KEY = 
		"integer.split.anleitung";
	
	/**
	 * Key für Zustand des Hauptfensters (Grösse, maximiert, usw.).
	 */
	public static final String STATE_MAIN_KEY = "frame.state.haupt";
	
	/** Key für Vorschaudialog. */
	public static final String STATE_PREVIEW_KEY = "frame.state.preview";
	
	/** Key für WegleitungsframeState. */
	public static final String STATE_WEGLEITUNG_KEY = 
		"frame.state.wegleitung";
	
	/** Key für Zustand des Anleitungsframes. */
	public static final String STATE_ANLEITUNG_KEY = 
		"frame.state.anleitung";
	
	/**
	 * Zoom-Key für Neuerungen-Dialog.
	 */
	public static String ZOOM_NEUERUNGEN_KEY =
		"factor.zoom.neuerungen";
	
	/**
	 * Property-Koordinaten-Key für Neuerungen-Dialog.
	 */
	public static String COORD_NEUERUNGEN_KEY =
		"frame.coord.neuerungen";
	
	/**
	 * Split-Key für Neuerungen-Dialog.
	 */
	public static String SPLIT_NEUERUNGEN_KEY =
		"integer.split.neuerungen";
	
	/**
	 * State-Key für Neuerungen-Dialog.
	 */
	public static String STATE_NEUERUNGEN_KEY =
		"frame.state.neuerungen";
	
	/**
	 * Start-Anzeige-Key für Neuerungen-Dialog.
	 */
	public static String NEUERUNGSDLG_START_SHOW_KEY =
		"neuerungsdlg.start.show";
	
	/**
	 * Druck-Anzeige-Key für Neuerungen-Dialog.
	 */
	public static String NEUERUNGSDLG_DRUCK_SHOW_KEY =
		"neuerungsdlg.druck.show";
	
	/**
	 * Anzeige-Key für zuletzt benutzte Ste-Liste.
	 */
	public static String LASTUSED_LISTE_SHOW_KEY = 
		"lastusedliste.show";
	
	/**
	 * Key für Autosave-Zeit
	 */
	public static String AUTOSAVER_TIME_KEY =
		"autosaver.time";
	
	/**
	 * Key für Autosave-Intervall.
	 */
	public static String AUTOSAVER_INTERVAL_KEY = 
		"autosaver.interval";
	
	/**
	 * Key für Anzahl Sterk-Files, die aufbewahrt werden sollen.
	 */
	public static String AUTOSAVER_FILES_TO_KEEP_KEY =
		"autosaver.filesToKeep";
	
	/*
	 * Key für Pfad für Ablage von Sterk-Files, die nicht mehr ladbar sind.
	 */
	public static String AUTOSAVER_CORRUPT_PATH_KEY =
		"autosaver.corruptSterkPath";
	
	/*
	 * Key für Pfad für konsistente Autosave-Ablage
	 */
	public static String AUTOSAVER_CONSISTENT_PATH_KEY =
		"autosaver.consistentAutosavePath";
	
	/**
	 * Key für Treuhänder-Verfügbarkeit
	 */
	public static String FIDUCIARY_ENABLED_KEY =
		"fiduciary.enabled";
	
	/**
	 * Key für Name des Revisor- bzw. Buchhalter-Kürzels(ID)
	 */
	public static String DEFAULT_ACCOUNTING_CLERK_NAME_KEY =
		"default.accounting.clerk.name";
	
	/**
	 * Key für Name des Vertreters
	 */
	public static String REPRESENTATIVE_NAME_KEY =
		"representative.name";
	
	/**
	 * Key für Nachname
	 */
	public static String REPRESENTATIVE_LASTNAME_KEY =
		"representative.lastname";
	
	/**
	 * Key für Vorname
	 */
	public static String REPRESENTATIVE_FIRSTNAME_KEY =
		"representative.firstname";
	
	/**
	 * Key für Telefon
	 */
	public static String REPRESENTATIVE_PHONE_KEY =
		"representative.phone";
	
	/**
	 * Key für mail
	 */
	public static String REPRESENTATIVE_MAIL_KEY =
		"representative.mail";
	
	/**
	 * Key für street
	 */
	public static String REPRESENTATIVE_STREET_KEY =
		"representative.street";
	
	/**
	 * Key für streetSupplement
	 */
	public static String REPRESENTATIVE_STREET_SUPPLEMENT_KEY =
		"representative.streetsupplement";
	
	/**
	 * Key für Code des Vertreters
	 */
	public static String REPRESENTATIVE_CODE_KEY =
		"representative.code";
	
	/**
	 * Key für zipCode
	 */
	public static String REPRESENTATIVE_ZIPCODE_KEY =
		"representative.zipcode";
	
	/**
	 * Key für city
	 */
	public static String REPRESENTATIVE_CITY_KEY =
		"representative.city";
	
	/**
	 * Key für official
	 */
	public static String REPRESENTATIVE_OFFICIAL_KEY =
		"representative.official";
	
	/**
	 * Key, ob der Dialog zur Vergrösserungslinse wieder angezeigt werden soll
	 */
	public static String MAGNIFIER_DIALOG_SHOW_AGAIN_KEY =
		"magnifier.dialog.showagain";
	
    /** Key für Lookup-Verzeichnis des Treuhänders */
	public final static String FIDUCIARY_LOOKUP_DIR_KEY = 
		"jastine.pub.fiduciary.lookupdir";
	
	/**
	 * Key, ob das STE als PDF gespeichert werden soll
	 */
	public static String PRINT_SAVE_STE_AS_PDF_KEY =
		"print.save_ste_as_pdf";
	
    /**
     * Key für das Margin-Rectangle beim Drucken
     */
    public static String PRINT_MARGIN_RECTANGLE_KEY = "print.margin.rectangle";  
    
    /**
     * Key für das PageFooter-Rectangle des Reports beim Drucken
     */
    public static String PRINT_REPORT_PAGEFOOTER_RECTANGLE_KEY = "print.report.pagefooter.rectangle";
    
    /**
     * ob Wasserzeichen bei diesem User nicht angedruckt werden soll
     */
    public static String PRINT_WATERMARK_SUPPRESSED_KEY = "print.watermark.supressed";
    
    /**
     * Key für die Einstellung des Users, ob in der Navigationsliste die Status-Symbole
     * der Seiten angezeigt werden
     */
    public final static String NAVIGATION_SHOW_STATUS_SYMBOLS_KEY ="navigation.show.status.symbols"; 
	

	/**
	 * Keys, die für den User relevant sind
	 */
	public final static String[] STARTUP_KEYS = 
	{
		// ------------------------------------------------------------------------
		// Allgemein 
		ATTACHMENTS_IMPORT_DIR_KEY								// StartPanel: Beilagen
		, SAVE_DIR_KEY											// StartPanel: Speichern unter
		, PDF_VIEWER_EXTERNAL_KEY								// Allgemein: externer PDF-Viewer
		// ------------------------------------------------------------------------
		// Anzeigen 
		, NEUERUNGSDLG_START_SHOW_KEY							// Neuerungen in Kraft
		, NEUERUNGSDLG_DRUCK_SHOW_KEY							// Neuerungsdruckfreigabe
		, LASTUSED_LISTE_SHOW_KEY								// zuletzt benutzte Ste 
		, AUTOSAVER_TIME_KEY									// Autosave-Zeit
		, PRINT_SAVE_STE_AS_PDF_KEY								// STE als PDF speichern
		// ------------------------------------------------------------------------
		// Updater-Proxy-Modus
		, "updaterproxymode"
	};
	
	
	/**
	 * Zoom-Keys, die für User-Settings relevant sind
	 */
	public final static String[] ZOOM_DIALOG_KEYS =  
	{
		ZOOM_DIALOG_KEY
	};
	
	
	/**
	 * Keys für Angaben zur STE-Liste
	 */
	public static String LISTE_STE_IS_ACCOMPLISHED_KEY = "extras.listeSte.isAccomplished"; 
	public static String LISTE_STE_IS_CURRENT_KEY = "extras.listeSte.isCurrent";
	public static String LISTE_STE_FILE_NAME_KEY = "extras.listeSte.fileName";
	

	/**
	 * Beilagen-NavTree-WindowPrefs
	 */
	public static String BEILAGEN_NAVTREE_WINDOWPREFS_KEY = "beilagen_navtree.windowprefs";
	
    /**
     * Beilagenpanel-Grösse
     */
    public static String BEILAGENPANEL_PREFSIZE_KEY = "beilagenpanel.prefsize";
    
    /**
     * ValidierungsPanel-Grösse (Horizontal)
     */
    public static String VALIDIERUNGSPANEL_PREFSIZE_HORIZONTAL_KEY = "validierungspanel.prefsize.horizontal";
    
    /**
     * ValidierungsPanel-Grösse (Vertikal)
     */
    public static String VALIDIERUNGSPANEL_PREFSIZE_VERTICAL_KEY = "validierungspanel.prefsize.vertical";
    
    /**
     * Key für ValidationPanel-Position (SOUTH oder EAST)
     */
	public static final String VALIDATION_PANEL_POSITION_KEY = "validationpanel.position";
    
    /**
     * Wert für Position SOUTH
     */
    public static final String SOUTH = "south";
    
    /**
     * Wert für die Position EAST
     */
    public static final String EAST = "east";
    
    /**
     * minWidth für NavigationPanel
     */
    public static String NAVIGATION_PANEL_MIN_WIDTH_KEY = "navigationpanel.minWidth";
    
    /**
     * minWidth für Beilagenpanel bzw. Beilagen-Baum
     */
    public static String BEILAGENPANEL_MIN_WIDTH_KEY = "beilagenpanel.minWidth";
    
    /**
     * minWidth für ValidationPanel
     */
    public static String VALIDATION_PANEL_MIN_WIDTH_KEY = "validationpanel.minWidth";
    
    /**
     * minHeight für ValidationPanel
     */	
    public static String VALIDATION_PANEL_MIN_HEIGHT_KEY = "validationpanel.minHeight";
    
    /**
     * Breite ValidationPanel
     */
    public static String VALIDATION_PANEL_WIDTH_KEY = "validationpanel.width";
    
    /**
     * Höhe ValidationPanel
     */
    public static String VALIDATION_PANEL_HEIGHT_KEY = "validationpanel.height";
    
    /**
     * Key für Boolean-Setting 'immer im Vordergrund' der Beilagen-Vorschau
     */
    public final static String ATTACHMENTS_PREVIEW_ALWAYS_ON_TOP_ENABLED_KEY = "attachments.preview.alwaysOnTop.enabled";
    
    /**
     * Key für Status der Einstellung 'immer im Vordergrund' der Beilagen-Vorschau
     */
    public final static String ATTACHMENTS_PREVIEW_ALWAYS_ON_TOP_STATUS_KEY = "attachments.preview.alwaysOnTop.status";	
    
    /**
     * Key für Speicherung der Version der angezeigten News
     */
	public final static String NEWS_HTML_VERSION_KEY = "news.html.version";
   
   /**
    * Key für testweises Öffnen des Vorjahres
    */
   public static String TEST_OPEN_PREVIOUS_YEAR_KEY = "test.openPreviousYear";
   
   /**
    * Key, ob für Beilagen ein ZIP-File erstellt werden soll
    */
   public static String ATTACHMENTS_ZIP_CREATE_KEY = "attachments.zip.create";
	
	/**
	 * Singleton-Instanz
	 */
	private static DefaultProperties instance = null;
	
	
	/**
	 * Singletonpattern
	 */
	synchronized public static PropertiesBase getInstance()
	{
		// getInstance is synchronized, so two threads cannot create separate instances. After
		// destruct, the next call builds a new instance, which loads its defaults again.
		if ( instance == null )
		{
			instance = new DefaultProperties();
		}
		
		return instance;
	}
	
	/**
	 * Destruktor
	 */
	@Override
    public synchronized void destruct()
	{

		// Werte zurücksetzen
    	super.resetValues();
    	
    	// Singleton aufheben
    	instance = null;
	}
	
	/**
	 * Lädt die Standardwerte aus JstPubDefaults.properties. 
	 */
	@Override
    protected void loadDefaults()
	{
		try
		{
			// The resource is looked up relative to this class's package. An IOException is only
			// logged, so the application goes on without these defaults.
			load(
			    DefaultProperties.class.getResourceAsStream("JstPubDefaults.properties"));

		}
		catch ( IOException ex )
		{
			LOG.error("Cannot initialize Jastine-Pub-Defaults.", ex );
		}
	}


	@Override
	public String getProperty(String key) {
		// Import-Verzeichnis wird bei jeder Abfrage neu ermittelt
		if (IMPORT_DIR_KEY.equals(key)) {			
			// The import directory is not read from the stored properties. It is worked out anew
			// on every call from the previous-period settings, so a stored "_ImportDir" value is
			// never returned.
			return resolveSaveDir();
		}
		
		// Speicher-Verzeichnis anlegen, falls es noch nicht existiert
		if (SAVE_DIR_KEY.equals(key)) {			
			// Each read of the save directory creates that directory on disk when it does not
			// exist yet; the path is returned even if mkdirs fails.
			return ensureDirectory(super.getProperty(key));
		}
		
		// Beilagen-Importverzeichnis: Standardverzeichnis, falls nicht gesetzt
		if (ATTACHMENTS_IMPORT_DIR_KEY.equals(key)) {
			// When no attachment import directory is set, the default directory is used instead of
			// null.
			return orDefaultDir(super.getProperty(key));
		}
		
		return super.getProperty(key);
	}
	
	/**
	 * Ermittelt das Verzeichnis der Vorperiode: zuerst das SaveDir aus der Property-Datei
	 * der Vorperiode, dann das SaveDir der Vorperiode, sonst das Standardverzeichnis.
	 * @return Verzeichnisname
	 */
	private String resolveSaveDir()
	{
		String result = null;

		// SaveDir aus der Property-Datei der Vorperiode
		Properties props = new Properties();
		// If the setting is missing, FileInputStream or the File check throws, and the catch below
		// moves on to the next fallback.
		String fPropsPerioden = SystemSettings.getInstance().getString(PROP_FILE_FOR_PERIOD_KEY);
		try (FileInputStream in = new FileInputStream(fPropsPerioden))
		{
			props.load(in);
			// The literal "_SaveDir" is the same value as SAVE_DIR_KEY; a missing key gives a null
			// path, which the catch below also absorbs.
			String s = props.getProperty("_SaveDir");
			// The path is only accepted if it names an existing directory, so a stale entry falls
			// through to the next source.
			if (new File(s).isDirectory()) {
				result = s;
			}
		}
		catch (Exception e1)
		{
			// Property-Datei darf fehlen
		}
		
		// ------------------------------------------------------------------
		// SaveDir der Vorperiode
		if (result == null) {
			String saveDirForPeriode =
				SystemSettings.getInstance().getString( SAVE_DIR_FOR_PERIOD_KEY);
			// Here too, only an existing directory counts; otherwise the default directory below
			// is used, so this method never returns null unless that default is null.
			if (saveDirForPeriode != null && new File(saveDirForPeriode).isDirectory()) {
				result = saveDirForPeriode;
			}
		}
		
		// sonst Standardverzeichnis
		if (result == null) {
			result = Utils.getDefaultDirectory();
		}
		
		return result;
	}
	
	/**
	 * Legt das Verzeichnis an, falls es noch nicht existiert.
	 * @param sourceDirName
	 * @return sourceDirName
	 */
	private String ensureDirectory(String sourceDirName)
	{
		if (sourceDirName != null)
		{
			FwFile fSourceDir = new FwFile(sourceDirName);
			if (! fSourceDir.exists())
			{
				// The mkdirs result is ignored, so the caller may get back the name of a directory
				// that still does not exist.
				fSourceDir.mkdirs();
			}
		}
		
		return sourceDirName;
	}
	
	/**
	 * Liefert das Verzeichnis oder, falls nicht gesetzt, das Standardverzeichnis.
	 * @param sourceDirName
	 * @return Verzeichnisname
	 */
	private String orDefaultDir(String sourceDirName) {
		if (sourceDirName != null) {
			return sourceDirName;
		}
		
		return Utils.getDefaultDirectory();
	}
}
