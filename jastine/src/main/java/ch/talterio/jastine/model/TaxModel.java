package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.state.DirtyListener;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Abstract taxmodel definition.
 * 
 */
public abstract class TaxModel extends JstAbstractTaxElement implements
		AutosaveListener {

	/**
	 * Logger for this class.
	 */
	private static Logger logger = Logger.getLogger( "Taxmodel" );

	/**
	 * Document this model belongs to.
	 */
	private FormModel owner;

	/**
	 * Controller for this model.
	 */
	private Calculator controller;
	
	/**
	 * Top margin of this tax model.
	 */
	private double topMargin = 10;
	
	/**
	 * Bottom margin of this taxmodel.
	 */
	private double bottomMargin = 15;
	
	/**
	 * Left margin of this taxmodel.
	 */
	private double leftMargin = 10.5;
	
	/**
	 * Right margin of this taxmodel.
	 */
	private double rightMargin = 10.5;
	
	/**
	 * Screen resolution in DPI.
	 */
	private int screenDpi = 90;
	
	/**
	 * This taxmodel is hidden, if true.
	 */
	private boolean hidden = false;

	/**
	 * This set contains an entry for each observable that has changed.
	 */
	private HashSet pendingObservables = new HashSet( 3000 );

	/**
	 * Work-copy of pendingObservables.
	 */
	private HashSet pendingCopy = new HashSet( 3000 );
	
	/**
	 * Observers that will be notified, if this model has been changed.
	 */
	private ArrayList observers = new ArrayList();
	
	/**
	 * Flag indicating if this model has been changed.
	 */
	private boolean dirty = false;

	/**
	 * Listeners observing the dirty state of this model.
	 */
	private ArrayList listeners2 = new ArrayList();
	
	/**
	 * The calculation-year of the taxmodel.
	 */
	private int year;
	
	/**
	 * The region of the taxmodel.
	 */
	private String countryCode = "XX";
	
	/**
	 * Index if there are more than one models with the same properties.
	 */
	private int modelIndex = 0;
	
	/**
	 * Font family to draw this model.
	 */
	private String fontFamily = null;

	/**
	 * preferred font-size.
	 */
	private int fontSize = 10;

	/**
	 * preferred font-style.
	 */
	private int fontStyle = 0;
	
	/**
	 * Alternative font family to draw this model.
	 */
	private String altFontFamily = null;

	/**
	 * preferred font-size.
	 */
	private int altFontSize = 10;

	/**
	 * preferred font-style.
	 */
	private int altFontStyle = 0;
	
	/**
	 * Fallback font family to draw this model.
	 */
	private String fallbackFontFamily = null;

	/**
	 * preferred font-size.
	 */
	private int fallbackFontSize = 10;

	/**
	 * preferred font-style.
	 */
	private int fallbackFontStyle = 0;
	
	/**
	 * preferred precision.
	 */
	private int precision = -1;
	
	/**
	 * The index of the containing page.
	 */
	private int pageIndex = 0;
	
	/**
	 * Read-only flag of this element.
	 */
	private boolean readOnly = false;

	/**
	 * The first day of the taxmodel.
	 */
	private Date startDate = null;

	/**
	 * The last day of the taxmodel.
	 */
	private Date endDate = null;

	/**
	 * Children of this element.
	 */
	protected ArrayList children2 = new ArrayList();

	/**
	 * Flag indicating if a model is being calculated.
	 */
	private boolean calculating = false;
	
	/**
	 * Flag to indicate that the model has been completely built.
	 */
	private boolean initialized = false;
	
	/**
	 * Flag indicating if the listeners are notified about the dirty state.
	 */
	private boolean autoCalculate = true;

	/**
	 * This element may be enabled or disabled.
	 */
	private boolean enabled2 = true;
	
	/**
	 * Flag checked before change notifications are sent.
	 */
	private boolean notifyEnabled = true;
	
	/**
	 * Creates a new taxmodel.
	 */
	public TaxModel() {
		// The no-arg path is the only one that creates a controller; a model built with
		// TaxModel(String) keeps a null controller.
		this( null );
		controller = new Calculator( this );
	}
	
	/**
	 * @param name
	 */
	public TaxModel( String name ) {
		// Resources are registered only for the duration of initialize(), so lookups made while
		// building the model resolve and are released right after.
		super( null, name );
		logger.debug( "Taxmodel " + hashCode() + " is beeing created." );
		registerResources();
		initialize();
		unregisterResources();
	}

	/**
	 * Determines if this element is an active part of the taxmodel.
	 * 
	 * @return the enabled.
	 */
	@Override
	public final boolean isEnabled() {
		return enabled2;
	}

	/**
	 * Determines if this element is an active part of the taxmodel.
	 * 
	 * @param enabled The enabled to set.
	 */
	@Override
	public final void setEnabled( final boolean enabled ) {
		// Only a change of state does any work; each change walks the whole element tree once.
		if ( enabled2 != enabled ) {
			this.enabled2 = enabled;
			applyEnabledTo( null );
		}
	}

	/**
	 * Passes the enabled state to the component builders below the given element.
	 */
	private void applyEnabledTo(ModelNode element) {
		// A null element means start at this model, so callers can begin the recursion without
		// passing themselves.
		if ( element == null ) {
			element = this;
		}
		LinkedHashMap children = element.getChildren();
		Iterator ite = children.keySet().iterator();
		while ( ite.hasNext() ) {
			ModelNode child = (ModelNode) children.get( ite.next() );
			if ( child instanceof ComponentBuilder ) {
				// If this is a component builder, pass enabled-flag
				ComponentBuilder builder = (ComponentBuilder) child;
				// Re-setting the builder's own flag lets the builder re-evaluate its enabled state
				// now that this model's flag has changed.
				builder.setBuilderEnabled( builder.isBuilderEnabled() );
			}
			// Recurses into every element with children, so the walk reaches builders at any
			// depth.
			if ( child.hasChildren() ) {
				applyEnabledTo( child );
			}
		}
	}
	
	@Override
	public void refreshChildren() {

		// Set before the refresh and cleared once the pending observers are notified.
		calculating = true;

		super.refreshChildren();

		// Pending observers are notified after the children are refreshed, so they see the
		// recalculated values.
		notifyPendingObservables();
		calculating = false;

		// Notification is switched off after the round; setChanged() only acts while this flag is
		// false.
		setNotifyEnabled( false );

		// Notify about a completed calculation round.

		ProjectClosedEvent ev = new ProjectClosedEvent( this, 2 );
		// Listeners learn of a completed round through the event dispatcher, after all pending
		// notifications have gone out.
		ch.talterio.jfw.events.EventDispatcher.getInstance().dispatch( ev );

		logger.debug( "calculateAll() executed." );
	}
	
	/**
	 * Is the model currently beeing calculated.
	 * @return true if the model is beeing calculated.
	 */
	@Override
	public boolean isCalculating() {
		return calculating;
	}
	
	/* 
	 * If changes on a DataElement have been triggered then the calculation should be
	 * refreshed.
	 */
	@Override
	public void update( Observable o, Object arg ) {
		// Any observed change triggers a full refresh, not just of the changed element.
		refreshChildren();
	}

	@Override
	public void addPendingObservable( final Observable observable ) {
		// Being a set, an observable added several times before the next flush is notified only
		// once.
		pendingObservables.add( observable );
	}

	@Override
	public void notifyPendingObservables() {
		if ( pendingObservables.size() > 0 ) {	
			// Each registered dataElement gets notified of an alteration.

			pendingCopy = (HashSet)pendingObservables.clone();
			Iterator iterator = pendingCopy.iterator();
			while ( iterator.hasNext() ) {
				((DataElement)iterator.next()).notifyObservers();
			}
			// Only the notified entries are removed; anything added during notification stays
			// pending for the next round.
			pendingObservables.removeAll( pendingCopy );
			pendingCopy.clear();
		}
	}

	/**
	 * Attach a document to this taxmodel.
	 * 
	 * @param owner The new document to set.
	 */
	public void setOwner( FormModel owner ) {
		this.owner = owner;
		// Registers this model with the document; a null owner fails here with a
		// NullPointerException.
		this.owner.addTaxModel( this );
	}

	/**
	 * Returns the document this taxmodel belongs to.
	 * 
	 * @return The document.
	 */
	@Override
	public FormModel getOwner() {
		return owner;
	}

	/**
	 * Returns the controller responsible for given taxmodel.
	 * 
	 * @return Returns the controller.
	 */
	@Override
	public Calculator getController() {
		return controller;
	}

	/**
	 * Determines the calculation year of this tax model.
	 * @param year The new year of the taxmodel.
	 */
	public void setYear( final int year ) {
		this.year = year;
	}

	/**
	 * Determines the calculation year of this tax model.
	 * @return the year of this taxmodel.
	 */
	@Override
	public int getYear() {
		return year;
	}

	@Override
	public void setChanged() {
		// Observers are told only on the first change, and only while notification is disabled;
		// repeated calls before clearChanged() do nothing.
		if ( !isNotifyEnabled() && !hasChanged() ) {
			super.setChanged();
			for ( Iterator ite = observers.iterator(); ite.hasNext(); ) {
				((Observer)ite.next()).update( null, null );
			}
		}
	}

	@Override
	public void clearChanged() {
		super.clearChanged();
		// Clearing the change state also marks the model clean and notifies the dirty listeners.
		setDirty( false );
		setNotifyEnabled( false );
	}

	/**
	 * Adds an observer that observes this model.
	 * @param observer the observer watching this model.
	 */
	@Override
	public void addChangeObserver(Observer observer) {
		observers.add(observer);
	}

	/**
	 * Removes an observer from the set of observers.
	 * @param observer the observer to be removed. 
	 */
	@Override
	public void removeChangeObserver(Observer observer) {
		observers.remove(observer);
	}
	
	/**
	 * Adds a listener that observes the state of this taxmodel.
	 * @param listener A new listener to add.
	 */
	@Override
	public void addListener( DirtyListener listener ) {
		listeners2.add( listener );
	}
	
	/**
	 * Remove a listener observing the state of this taxmodel.
	 * @param listener the listener to remove for this model.
	 */
	@Override
	public void removeListener( DirtyListener listener ) {
		listeners2.remove( listener );
	}
	
	/**
	 * Notifies the listeners about the dirty state.
	 */
	private void notifyListeners() {
		// With automatic calculation off, dirty listeners are not notified at all, even for a
		// state change.
		if ( !isAutoCalculate() ) {
			return;
		}
		int sz = listeners2.size();
		// Iterating backwards lets a listener remove itself during its callback without skipping
		// another listener.
		for ( int i = sz - 1; i >= 0; i-- ) {
			// The dirty flag is read per listener, so a listener that changes it affects the
			// callback the following listeners get.
			if ( isDirty() ) {
				((DirtyListener)listeners2.get( i )).onDirty();
			} else {
				((DirtyListener)listeners2.get( i )).onClean();
			}
		}
	}

	@Override
	public void setDirty( final boolean dirty2 ) {
		this.dirty = dirty2;
		notifyListeners();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param autoCalculate The autoCalculate to set.
	 */
	@Override
	public void setAutoCalculate( final boolean autoCalculate ) {
		this.autoCalculate = autoCalculate;
	}

	/**
	 * @return Returns the autoCalculate.
	 */
	@Override
	public boolean isAutoCalculate() {
		return autoCalculate;
	}

	/**
	 * The bottom margin of this taxmodel.
	 * @return the bottom margin in mm.
	 */
	@Override
	public double getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * The top margin of this taxmodel.
	 * @return the top margin in mm.
	 */
	@Override
	public double getTopMargin() {
		return topMargin;
	}
	
	/**
	 * The bottom margin in mm.
	 * @param The bottom margin.
	 */
	@Override
	public void setBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	/**
	 * The top margin in mm.
	 * @param The top margin.
	 */
	@Override
	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * The left margin in mm.
	 */
	@Override
	public double getLeftMargin() {
		return leftMargin;
	}

	/**
	 * Determines the left margin in mm.
	 */
	@Override
	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * @return the right margin of this tax model in mm.
	 */
	@Override
	public double getRightMargin() {
		return rightMargin;
	}

	/**
	 * @param The right margin of this tax model in mm.
	 */
	@Override
	public void setRightMargin(double rightMarin) {
		this.rightMargin = rightMarin;
	}

	/**
	 * The screen resolution.
	 * @return the screen dpi.
	 */
	@Override
	public int getScreenDpi() {
		return screenDpi;
	}

	/**
	 * @param screenDpi the screen dpi to set.
	 */
	@Override
	public void setScreenDpi(int screenDpi) {
		this.screenDpi = screenDpi;
	}

	/**
	 * Determine if this part of the taxmodel remains hidden.
	 * 
	 * @param hidden if true, this part of taxmodel is hidden.
	 */
	@Override
	public void setHidden( final boolean hidden ) {
		this.hidden = hidden;
	}

	/**
	 * Determine id this part of the taxmodel is hidden.
	 * 
	 * @return True if this part of taxmodel should be hidden.
	 */
	@Override
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @return the font
	 */
	@Override
	public Font getFont() {
		Font result = null;

		// Without an explicit family the application's form font is used, and this model's size
		// and style are ignored.
		if ( getFontFamily() != null ) {
			result = new Font( getFontFamily(), getFontStyle(), getFontSize() );
		} else {
			result = getDefaultFont();
		}

		// On Windows the logical names Serif and Mono are mapped to installed fonts of the same
		// style and size; other platforms keep them.
		if ( JfwApplication.isWindows() ) {
			if ( result.getFontName().startsWith( "Serif" ) ) {
				result = new Font( "Times New Roman", result.getStyle(), result.getSize() );
			} else if ( result.getFontName().startsWith( "Mono" ) ) {
				result = new Font( "Courier New", result.getStyle(), result.getSize() );
			}
		} else if ( JfwApplication.isMac() ) {
		}

		return result;
	}

	/**
	 * The default font for all taxmodels.
	 */
	private Font getDefaultFont() {
		return Settings.getInstance().getFont( "font.text.form" );
	}
	
	/**
	 * Alternative font to draw this model.
	 * 
	 * @return The font.
	 */
	@Override
	public Font getAltFont() {

		Font result = null;

		if ( getAltFontFamily() != null ) {
			result = new Font( getAltFontFamily(), getAltFontStyle(), getAltFontSize() );
		} else {
			// Without an alternative family the main font is used, already adjusted for the
			// platform.
			result = getFont();
		}

		if ( JfwApplication.isWindows() ) {
			if ( result.getFontName().startsWith( "Serif" ) ) {
				result = new Font( "Times New Roman", result.getStyle(), result.getSize() );
			} else if ( result.getFontName().startsWith( "Mono" ) ) {
				result = new Font( "Courier New", result.getStyle(), result.getSize() );
			}
		} else if ( JfwApplication.isMac() ) {
		}

		return result;
	}

	/**
	 * Fallback font to draw this model.
	 * 
	 * @return The font.
	 */
	@Override
	public Font getFallbackFont() {

		Font result = null;

		if ( getFallbackFontFamily() != null ) {
			result = new Font( getFallbackFontFamily(), getFallbackFontStyle(), getFallbackFontSize() );
		} else {
			// Without a fallback family the main font is used, already adjusted for the platform.
			result = getFont();
		}

		if ( JfwApplication.isWindows() ) {
			if ( result.getFontName().startsWith( "Serif" ) ) {
				result = new Font( "Times New Roman", result.getStyle(), result.getSize() );
			} else if ( result.getFontName().startsWith( "Mono" ) ) {
				result = new Font( "Courier New", result.getStyle(), result.getSize() );
			}
		} else if ( JfwApplication.isMac() ) {
		}

		return result;
	}

	/**
	 * @param fontFamily the font family to set.
	 */
	@Override
	public void setFontFamily( String fontFamily ) {
		this.fontFamily = fontFamily;
	}

	/**
	 * The font-family.
	 * @return the font family.
	 */
	@Override
	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * @param fontSize the font size to set.
	 */
	@Override
	public void setFontSize( final int fontSize ) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the font-size.
	 */
	@Override
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontStyle the font style to set.
	 */
	@Override
	public void setFontStyle( final int fontStyle ) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the font style.
	 */
	@Override
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * @param familyName the alternative font family to set.
	 */
	@Override
	public void setAltFontFamily( final String familyName ) {
		this.altFontFamily = familyName;
	}

	@Override
	public String getAltFontFamily() {
		return altFontFamily;
	}

	/**
	 * @param altFontStyle the altFontStyle to set
	 */
	@Override
	public void setAltFontStyle(int altFontStyle) {
		this.altFontStyle = altFontStyle;
	}

	/**
	 * @return the altFontStyle
	 */
	@Override
	public int getAltFontStyle() {
		return altFontStyle;
	}

	/**
	 * @param altFontSize the altFontSize to set
	 */
	@Override
	public void setAltFontSize(final int altFontSize) {
		this.altFontSize = altFontSize;
	}

	/**
	 * @return the altFontSize
	 */
	@Override
	public int getAltFontSize() {
		return altFontSize;
	}

	/**
	 * @param fallbackFontFamily the fontFamily to set.
	 */
	@Override
	public void setFallbackFontFamily( String fallbackFontFamily ) {
		this.fallbackFontFamily = fallbackFontFamily;
	}

	/**
	 * The font-family.
	 * @return the fallback font family.
	 */
	@Override
	public String getFallbackFontFamily() {
		return fallbackFontFamily;
	}

	/**
	 * @param fontSize a new fontSize.
	 */
	@Override
	public void setFallbackFontSize( final int fontSize ) {
		this.fallbackFontSize = fontSize;
	}

	/**
	 * Size of the fallback-font.
	 * 
	 * @return the font-size.
	 */
	@Override
	public int getFallbackFontSize() {
		return fallbackFontSize;
	}

	/**
	 * @param fontStyle the font style to set.
	 */
	@Override
	public void setFallbackFontStyle( final int fontStyle ) {
		this.fallbackFontStyle = fontStyle;
	}

	/**
	 * @return the font style.
	 */
	@Override
	public int getFallbackFontStyle() {
		return fallbackFontStyle;
	}

	/**
	 * Set the precision of this tax model.
	 * @param precision the precision to set
	 */
	@Override
	public void setPrecision( final int precision ) {
		this.precision = precision;
	}

	/**
	 * Get the precision of this tax model.
	 * @return the precision
	 */
	@Override
	public int getPrecision() {
		return precision;
	}
	
	/**
	 * Iterates over the children of a tax model.
	 * @return All the children of this tax model.
	 */
	@Override
	public Iterator iterateChildren() {
		return children2.iterator();
	}

	@Override
	public void fillBarcodeValues(final JstAbxBarcodeDefinition barcodeDef, Hashtable tableValues ) throws Exception { };

	@Override
	public String getTextValue() {
		return null;
	}

	@Override
	public String getKeyValue() {
		return null;
	}
	
	@Override
	public void importValue(String dstValue) throws Exception {
	}

	@Override
	public void registerDataElement( final DataElement de ) { };

	@Override
	public String getCaption() {
		// Example: country code "XX" and year 2010 give the caption "XX 2010".
		return getCountryCode() + " " + getYear();
	}

	/**
	 * Refreshes the status flag of each form whose status check is found in the owner.
	 */
	@Override
	public void refreshReferences()
	{
		Iterator itEntries = TaxManager.getInstance().getTaxModelData().formIterator();
		while ( itEntries.hasNext() ) {
			FormInstance be = (FormInstance)itEntries.next();
			// Only forms whose parent id maps to a status check in the owner are refreshed; this
			// requires an owner.
			String parentID = be.getRefData().getParentId();
			
			StatusCheck superBuilder = getOwner().getStatusCheck( parentID );
			
			// A form is checked if its reference has no condition and neither flag 2 nor 8, or if
			// the check is not a CheckBundle and the form already has flag 1.
			if ( superBuilder != null && 
					   ( be.getRefData().getCondition() == null 
				  	  && !StringUtils.isFlagSet( be.getRefData().getFlags(), 2 ) 
					  && !StringUtils.isFlagSet( be.getRefData().getFlags(), 8 ) 
					  || superBuilder.getClass() != CheckBundle.class 
					  && StringUtils.isFlagSet( be.getFlags(), 1 ) ) 
					 ) { 

				// Flag 1 marks a form whose check failed; a passing check clears it.
				if ( superBuilder.check( be ) ) {
					be.clearFlag( 1 );
				} else {
					be.setFlag( 1 );
				}
			}
		}
	}

	/**
	 * @return the notify flag.
	 */
	@Override
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	/**
	 * @param notifyEnabled the notify flag to set.
	 */
	@Override
	public void setNotifyEnabled( final boolean notifyEnabled ) {
		this.notifyEnabled = notifyEnabled;
	}
	
	@Override
	public void onReset() {}

	/**
	 * @return the region code of this taxmodel.
	 */
	@Override
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @param countryCode the region code of this taxmodel.
	 */
	public void setCountryCode( String countryCode ) {
		this.countryCode = countryCode;
	}

	/**
	 * Determines the index of this model.
	 * @return the index.
	 */
	@Override
	public int getModelIndex() {
		return modelIndex;
	}

	/**
	 * Determines the index of this model.
	 * @param the index.
	 */
	public void setModelIndex( int index ) {
		this.modelIndex = index;
	}

	@Override
	public String getDescription() {
		return null;
	}
	
	/**
	 * Registers the localization and image resources of this taxmodel.
	 */
	@Override
	public void registerResources() {
		try {
			// Resource classes are loaded through this model's own class loader, so each model
			// registers the classes of its own package.
			Class c = Class.forName( "ch.talterio.F.C.A", true, this.getClass().getClassLoader() );
			ResourceLoader.getInstance().addLocalizationResources( c );
		} catch ( ClassNotFoundException e1 ) {
			try {
				// A missing resource class is logged only when the base class exists; without it
				// the failure is silent.
				Class.forName( "ch.talterio.F.C", true, this.getClass().getClassLoader() );
				logger.error( "Class not found. Cannot register Localization-Resources of Taxmodel." );
			} catch ( ClassNotFoundException e2 ) {}
		}
		try {
			Class c = Class.forName( "ch.talterio.F.J.A", true, this.getClass().getClassLoader() );
			ResourceLoader.getInstance().addImageResources( c );
		} catch ( ClassNotFoundException e1 ) {
			try {
				Class.forName( "ch.talterio.F.C", true, this.getClass().getClassLoader() );
				logger.error( "Class not found. Cannot register Image-Resources of Taxmodel." );
			} catch ( ClassNotFoundException e2 ) {}
		}
	}

	/**
	 * Unregister all resources of this taxmodel.
	 */
	@Override
	public void unregisterResources() {
		try {
			// Lookups here must mirror registerResources() so the same classes are removed.
			Class c = Class.forName( "ch.talterio.F.C.A", true, this.getClass().getClassLoader() );
			ResourceLoader.getInstance().removeLocalizationResources( c );
		} catch ( ClassNotFoundException e1 ) {
			try {
				Class.forName( "ch.talterio.F.C", true, this.getClass().getClassLoader() );
				logger.error( "Class not found. Cannot unregister Localization-Resources of Taxmodel." );
			} catch ( ClassNotFoundException e2 ) {}
		}
		try {
			Class c = Class.forName( "ch.talterio.F.J.A", true, this.getClass().getClassLoader() );
			ResourceLoader.getInstance().removeImageResources( c );
		} catch ( ClassNotFoundException e1 ) {
			try {
				Class.forName( "ch.talterio.F.C", true, this.getClass().getClassLoader() );
				logger.error( "Class not found. Cannot unregister Image-Resources of Taxmodel." );
			} catch ( ClassNotFoundException e2 ) {}
		}
	}

	/**
	 * Prints out a message if a model is being finalized.
	 */
	@Override
	public void finalize() {
		logger.debug( "Taxmodel " + hashCode() + " is beeing garbage-collected." );
	}

	/**
	 * @param pageIndex The page index of the containing section.
	 */
	@Override
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * @return The page index of the containing section.
	 */
	@Override
	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * Set the read-only flag.
	 */
	@Override
	public void setReadOnly( boolean readOnly ) {
		this.readOnly = readOnly;
	}

	/**
	 * Returns if flag is set.
	 * @return True if set.
	 */
	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/** The element with the path ("A|B|C"); one name for ModelNode's and AutosaveListener's getElement. */
	@Override
	public ModelNode getElement( String path ) {
		return findByPath( path );
	}

	/**
	 * Finds an element by its path of ids separated by '|'.
	 * @param fieldID The path to the element
	 * @return The element according to path.
	 */
	@Override
	public ModelNode findByPath( String fieldID ) {
		// Starting at this model, each '|'-separated id selects a child of the previous element;
		// "a|b" gives child b of child a.
		ModelNode result = this;
		if ( fieldID != null ) {
			StringTokenizer tokenizer = new StringTokenizer( fieldID, "|" );
			// A missing child stops the walk and yields null; an empty path yields this model; a
			// null path yields null.
			while ( result != null && tokenizer.hasMoreElements() ) {
				String token = tokenizer.nextToken();
				result = result.getChild( token );
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * @return the startDate
	 */
	@Override
	public Date getStartDate() {
		if ( null != startDate ){
			return startDate;
		}
		else {
			// Calendar months are zero-based: month 0 is January, so the default start is 1
			// January of the model year.
			return new GregorianCalendar( getYear(), 0, 1 ).getTime();	//01.01.[year]
		}
	}

	/**
	 * @param startDate the startDate to set
	 */
	@Override
	public void setStartDate( final Date startDate ) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	@Override
	public Date getEndDate() {
		if ( null != endDate ) {
			return endDate;
		} else {
			// Month 11 is December, so the default end is 31 December at midnight, the start of
			// that day.
			return new GregorianCalendar( getYear(), 11, 31 ).getTime();//31.12.[year]
		}
	}

	/**
	 * @param endDate the endDate to set
	 */
	@Override
	public void setEndDate( final Date endDate ) {
		this.endDate = endDate;
	}

	/**
	 * Returns the locale of the owning document, or null without a document.
	 */
	@Override
	public Locale getLocale() {
		FormModel document = getOwner();
		// A model without a document has no locale; callers must allow for null.
		return null == document ? null : document.getLocale();
	}

	/**
	 * Sets the initialization-state.
	 */
	protected void setInitialized( boolean initialized ) {
		this.initialized = initialized;
	}
	
	/**
	 * Actually returns if the model has been completely built.
	 * 
	 * @return True if it is the case.
	 */
	protected boolean isInitialized() {
		return initialized;
	}

	// ------------------------------------------------------------------ output of JstPdfTax, lookups

	private String password = null;
	private String taxSelection = "";
	private String outputPath = null;

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getTaxSelection() {
		return taxSelection;
	}

	public void setTaxSelection(String taxSelection) {
		this.taxSelection = taxSelection;
	}

	@Override
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	/** Number of top-level elements of the model. */
	public int getCount() {
		return getChildren() == null ? 0 : getChildren().size();
	}

	/** The element with the given id. */
	public ModelNode lookup(String id) {
		return getElementById(id);
	}

	private boolean disposing = false;

	@Override
	public boolean isDocumentLoaded() {
		return !ch.talterio.jastine.TaxManager.getInstance().isLoading();
	}

	@Override
	public boolean isDisposing() {
		return disposing;
	}

	@Override
	public void dispose() {
		disposing = true;
		try {
			super.dispose();
		} finally {
			disposing = false;
		}
	}

	/** The model itself (as element and as document of its elements). */
	@Override
	public TaxModel getTaxModel() {
		return this;
	}

	private final ModelDefinition formDefinition = new ModelDefinition();

	@Override
	public ModelDefinition getFormDefinition() {
		return formDefinition;
	}

	private int mode = 0;

	private int layoutMode = 0;

	@Override
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
}
