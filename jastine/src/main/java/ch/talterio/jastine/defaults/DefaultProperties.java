/*
 * Defines the property keys for field, label, button, border and table colours, border
 * thicknesses, form zoom and form font, along with one shared instance of these defaults. The
 * instance is created lazily by getInstance and dropped by destruct, so a later getInstance builds
 * a fresh one. Its values are read from JstDefaults.properties, which is looked up next to this
 * class. DEFAULT_KEYS gathers the colour keys only.
 */
package ch.talterio.jastine.defaults;

import ch.talterio.jfw.defaults.JfwDefaultProperties;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Diese Klasse stellt die Default-Einstellungen (Farben, Rahmen, Schriften)
 * für Swing-Komponenten zur Verfügung.
 * 
 */
public class DefaultProperties extends JfwDefaultProperties {

	/**
	 * Farben der Felder, Labels und Buttons.
	 */
	public static final String COLOR_FG_FIELD_MAN = "color.fg.field.man";
    public static final String COLOR_BG_FIELD_MAN = "color.bg.field.man";
    public static final String COLOR_BG_FIELD_FOCUS ="color.bg.field.focus"; 
    
    /**
     * The AUTOMAN group mirrors the MAN group: foreground, background and a background used while
     * focused.
     */
    public static final String COLOR_FG_FIELD_AUTOMAN = "color.fg.field.automan";    
    public static final String COLOR_BG_FIELD_AUTOMAN = "color.bg.field.automan";
    public static final String COLOR_BG_FIELD_AUTOMAN_FOCUS = "color.bg.field.automan.focus";
    
    /**
     * The AUTO group has no focus background key, unlike MAN and AUTOMAN.
     */
    public static final String COLOR_FG_FIELD_AUTO = "color.fg.field.auto";
    public static final String COLOR_BG_FIELD_AUTO = "color.bg.field.auto";
    
    /**
     * PREDEF only defines a foreground colour key.
     */
    public static final String COLOR_FG_FIELD_PREDEF = "color.fg.field.predef";
    
    public static final String COLOR_FG_LABEL = "color.fg.label";
    public static final String COLOR_BG_LABEL = "color.bg.label";
    
    public static final String COLOR_BG_BUTTON = "color.bg.button";
    
    /**
     * Property für den Zoom des Formulars.
     */
    public static final String FACTOR_ZOOM_FORMULAR = "factor.zoom.formular";
    
    /**
     * Property für den Formtext.
     */
    public static final String FONT_TEXT_FORM = "font.text.form";
    
    /**
     * Properties für die Rahmen.
     */
    public static final String COLOR_BORDER_NORMAL = "color.border.normal";
    /**
     * Border keys come in colour and thickness pairs for four states: normal, hover, focus, and
     * hover with focus. Only the colour keys appear in DEFAULT_KEYS.
     */
    public static final String BORDER_THICK_NORMAL = "border.thick.normal";
    public static final String COLOR_BORDER_HOVER = "color.border.hover";
    public static final String BORDER_THICK_HOVER = "border.thick.hover";
    public static final String COLOR_BORDER_FOCUS = "color.border.focus";
    public static final String BORDER_THICK_FOCUS = "border.thick.focus";
    public static final String COLOR_BORDER_HOVERFOCUS = "color.border.hoverfocus";
    public static final String BORDER_THICK_HOVERFOCUS = "border.thick.hoverfocus";

    /**
     * Default Eigenschaften der Tabelle
     */
    public static final String TBL_SELECTED_EXPANSION = "tbl.selected.expansion";
    /**
     * Among the table keys, TBL_SELECTED_EXPANSION and the four BORDER keys are not in
     * DEFAULT_KEYS; the colour keys are.
     */
    public static final String TBL_SELECTED_ROWBGCOLOR = "tbl.selected.rowbgcolor";
    public static final String TBL_SELECTED_ROWBDCOLOR = "tbl.selected.rowbdcolor";
    public static final String TBL_SELECTED_ROWBORDER = "tbl.selected.rowborder";
    public static final String TBL_SELECTED_MARKERBGCOLOR = "tbl.selected.markerbgcolor";
    public static final String TBL_SELECTED_MARKERBDCOLOR = "tbl.selected.markerbdcolor";
    public static final String TBL_SELECTED_MARKERFGCOLOR = "tbl.selected.markerfgcolor";
    public static final String TBL_SELECTED_MARKERBORDER = "tbl.selected.markerborder";
    public static final String TBL_NORMAL_MARKERBGCOLOR = "tbl.normal.markerbgcolor";
    public static final String TBL_NORMAL_MARKERBDCOLOR = "tbl.normal.markerbdcolor";
    public static final String TBL_NORMAL_MARKERFGCOLOR = "tbl.normal.markerfgcolor";
    public static final String TBL_NORMAL_MARKERBORDER = "tbl.normal.markerborder";

    /**
     * Die Farb-Keys.
     */
    public static final String[] DEFAULT_KEYS = new String[] {
        DefaultProperties.COLOR_FG_FIELD_MAN,
        DefaultProperties.COLOR_BG_FIELD_MAN,
        DefaultProperties.COLOR_BG_FIELD_FOCUS,

        DefaultProperties.COLOR_FG_FIELD_AUTOMAN,    
        DefaultProperties.COLOR_BG_FIELD_AUTOMAN,
        DefaultProperties.COLOR_BG_FIELD_AUTOMAN_FOCUS,

        DefaultProperties.COLOR_FG_FIELD_AUTO,
        DefaultProperties.COLOR_BG_FIELD_AUTO,
        
        DefaultProperties.COLOR_FG_FIELD_PREDEF,
        
        DefaultProperties.COLOR_FG_LABEL,
        DefaultProperties.COLOR_BG_LABEL,
        DefaultProperties.COLOR_BG_BUTTON,

        DefaultProperties.COLOR_BORDER_NORMAL,
        DefaultProperties.COLOR_BORDER_HOVER,
        DefaultProperties.COLOR_BORDER_FOCUS,
        DefaultProperties.COLOR_BORDER_HOVERFOCUS,
        DefaultProperties.TBL_SELECTED_ROWBGCOLOR,
        DefaultProperties.TBL_SELECTED_ROWBDCOLOR,
        DefaultProperties.TBL_SELECTED_MARKERBGCOLOR,
        DefaultProperties.TBL_SELECTED_MARKERBDCOLOR,
        DefaultProperties.TBL_SELECTED_MARKERFGCOLOR,
        DefaultProperties.TBL_NORMAL_MARKERBGCOLOR,
        DefaultProperties.TBL_NORMAL_MARKERBDCOLOR,
        DefaultProperties.TBL_NORMAL_MARKERFGCOLOR        
    };   
    
    /**
     * Das Logging.
     */
    static final Logger log = Logger.getLogger("jastine.defaults.JstDefaultProperties");


	/**
	 * Holds the shared instance. It is null before the first getInstance call and again after
	 * destruct.
	 */
	private static DefaultProperties instance = null;
	
	/**
	 * Der Singleton getter.
	 * 
	 * @return instance
	 */
	public static synchronized ch.talterio.jfw.properties.AbstractDefaultProperties getInstance() {
		// The method is synchronized, so two threads cannot both see null here and create two
		// instances.
		if (instance == null) {
			instance = new DefaultProperties();
		}
		
		return instance;
	}

	/**
	 * @see ch.talterio.jfw.defaults.JfwDefaultProperties#destruct()
	 */
	@Override
	public synchronized void destruct() {
		// The current object is released before the reference is cleared, so the next getInstance
		// starts from a new object instead of the released one.
		release();
		instance = null;
	}
	

	
	/**
	 * Lade die Default-Einstellungen aus JstDefaults.properties.
	 */
	protected void loadDefaults() {
		try {
			// The resource name is relative, so it is resolved in this class's package directory,
			// ch/talterio/jastine/defaults.
			InputStream is = DefaultProperties.class.getResourceAsStream("JstDefaults.properties");
			
			load(is);
		} catch (IOException e) {
			// Only an IOException is caught here; it is logged and the method returns normally
			// without rethrowing.
			log.error("Cannot initialize Jastine-Defaults.", e);
		}
	}

}
