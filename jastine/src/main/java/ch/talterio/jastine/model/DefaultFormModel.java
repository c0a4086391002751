package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;

import java.awt.Font;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Default-Implementation für das Model.
 */
public class DefaultFormModel implements FormModel  {
    // V A R I A B L E S ---------------------------------------------------------------------

    //logger
    static final Logger LOG = Logger.getLogger("jastine.model.JstDefaultFormModel");
    
    /**
     * All keys below address entries in the per-locale map, so each locale keeps its own URLs,
     * bands, forms, sequences, table page defs and lists.
     */
    private final String WEGLEITUNG_KEY = "WEGLEITUNG";
    private final String WATERMARKPDF_KEY = "WATERMARKPDF";
    private final String FORMCLASS_KEY = "FORMCLASS";
    private final String TABLEPAGEDEF_KEY = "TABLEPAGEDEF";
    private final String LIST_KEY = "LIST";
    private final String FOOTER_KEY          = "FOOTER";
    private final String FOOTER_INCOMPLETE_KEY   = "FOOTER_INCOMPLETE";
    private final String HEADER_KEY          = "HEADER";
    private final String HEADER_INCOMPLETE_KEY   = "HEADER_INCOMPLETE";

    private final String SEQUENCE_KEY = "SEQUENCE";
    private final String ROOTNODE_KEY = "ROOTNODE";
    
    /** Referenzobjekt (Kontext) */
    private AutosaveListener context;

    /** Hält alle notwendigen Maps für verschiedene Sprachen */
    private HashMap localeMaps;

    /** aktuelle Anzeige-Sprache */
    private Locale locale;
    
    /** Map für die Daten der aktuellen Locale */
    private HashMap currentLocaleMap;

    /** 
     * Map aller Formular-Instanzen der aktuellen Locale.
     */
    private LinkedHashMap formInstances;

    /** 
     * Map von Sequenzen mit den FormInstances, die in der Sequenz verwendet werden.
     * Die Key entspricht dem der FormInstances-Map.
     * Diese SequenceFormInstances sind zusätzlich zur FormInstances-Map. 
     */
    private LinkedHashMap sequences;

    /** 
     * Map aller Steuer-Elemente 
     */
    private LinkedHashMap taxElements;

    /** 
     * Map aller TablePageDefs
     * - Key = Name des TablePageDefs
     * - Value = <ColumnFormat>ColumnFormat-Objekt
     */
    private LinkedHashMap tablePageDefs;

    /** 
     * Map aller Listen
     * - Key = Listennummer.
     * - Value = <ValueList>ValueList-Objekt
     */
    private LinkedHashMap lists;

    /** 
     * Map der StatusChecks pro Formular-Key
     */
    private LinkedHashMap forms;

    /** 
     * Formulare gruppiert nach dem Root-Key ihres Feldnamens
     * - Value = <ArrayList> Liste der Formulare
     */
    private LinkedHashMap rootNodes;

    private String fontName;
    
    private int fontStyle;
    
    private int fontSize;
    
    /** Zwischengespeicherter Font */
    private Font font = null;
    
    private java.lang.String ownerName = null;
    
    private int localeIndex = 0;

    // C O N S T R U C T O R -----------------------------------------------------------------

    public DefaultFormModel() {
    	// forms and taxElements are shared by all locales, unlike the maps that setLocale swaps in
    	// from currentLocaleMap.
    	localeMaps = new HashMap();
        forms = new LinkedHashMap();
        taxElements = new LinkedHashMap();
        
        // defaultlocale setzen
        ensureLocale( Locale.getDefault() );
    }

    // M E T H O D S -------------------------------------------------------------------------
    
    /** 
     * Referenz auf den Kontext setzen
     */
    @Override
    public void setContext( AutosaveListener context ) {
    	this.context = context;
    }
    
    /** 
     * Referenz auf den Kontext zurückgeben
     */
    @Override
    public AutosaveListener getContext() {
    	return this.context;
    }

    /** 
     * Sichert den Bestand einer Locale. Legt sie an, wenn noch nicht vorhanden. 
     * Setzt auch gleich die übergebene Locale. 
     */
    public void ensureLocale( Locale locale ) {
    	// An existing locale map is kept as is, so calling this twice for one locale does not
    	// discard its forms or settings.
    	HashMap lm = (HashMap)localeMaps.get( locale );
    	if ( lm == null ){
    		HashMap localeMap = new HashMap();
    		localeMaps.put( locale, localeMap );
    	}
    	// Locale aktivieren
    	setLocale( locale );
    }

    /** 
     * Entfernt die Locale samt zugehörigen Dokumenten aus dem Model 
     */
    public void removeLocale( Locale locale ) {
    	// Removing the current locale leaves locale, currentLocaleMap and the per-locale map
    	// fields pointing at the removed data until setLocale picks another locale.
    	HashMap lm = (HashMap)localeMaps.get( locale );
    	if ( lm != null ){
    		localeMaps.remove( locale );
    	} 
    }

    /**
     * Hole gewählte Sprache.
     */
    @Override
    public Locale getLocale(){
    	return locale;
    }
    
    /**
     * Sprache wählen, sofern sie vorhanden ist.
     */
     @Override
     public void setLocale( Locale locale ){
    	// An unknown locale is ignored silently, and the previous locale stays active; callers
    	// must use ensureLocale to create one first.
    	HashMap localeMap = (HashMap)localeMaps.get( locale );
    	if ( localeMap != null ) {
			this.locale = locale;
			this.currentLocaleMap = localeMap;
			
			// Each per-locale map is created lazily and stored back, so the fields below are never
			// null once a known locale is set.
			formInstances = (LinkedHashMap)localeMap.get(FORMCLASS_KEY);
			if ( formInstances == null ) {
				formInstances = new LinkedHashMap();
				localeMap.put(FORMCLASS_KEY, formInstances);
			}
			
			sequences = (LinkedHashMap)localeMap.get(SEQUENCE_KEY);
			if ( sequences == null ) {
				sequences = new LinkedHashMap();
				localeMap.put(SEQUENCE_KEY, sequences);
			}
			
			rootNodes = (LinkedHashMap)localeMap.get(ROOTNODE_KEY);
			if ( rootNodes == null ) {
				rootNodes = new LinkedHashMap();
				localeMap.put(ROOTNODE_KEY, rootNodes);
			}
			
			tablePageDefs = (LinkedHashMap)localeMap.get(TABLEPAGEDEF_KEY);
			if ( tablePageDefs == null ) {
				tablePageDefs = new LinkedHashMap();
				localeMap.put(TABLEPAGEDEF_KEY, tablePageDefs);
			}

			lists = (LinkedHashMap)localeMap.get(LIST_KEY);
			if ( lists == null ) {
				lists = new LinkedHashMap();
				localeMap.put(LIST_KEY, lists);
			}
    	}
    }

    // FORMS-------------------------------------------------------------------------------------------------------------

    /**
     * StatusCheck zu einem Key ablegen
     * @param <code>String</code> Key
     * @param <code>StatusCheck</code>
     */
    public void putForm( String key, StatusCheck form ) {
    	forms.put(key,form);
    }

    /**
     * StatusCheck zu einem Key holen
     * @param <code>String</code> Key
     */
    @Override
    public StatusCheck getStatusCheck( String key ){
    	return (StatusCheck)forms.get(key);
    }
    
    /**
     * Hole alle existierenden Sprachkonfigurationen als Iterator.
     */
    @Override
    public Iterator localeIterator(){
    	return localeMaps.keySet().iterator();
    }
    
    // Wegleitung-URL -------------------------------------------------------------------------

    /**
     * Setzt URL auf die aktuelle Wegleitung.
     */
    public void setWegleitungUrl( URL url ) {
    	// Writes into whichever locale is active at call time, so setLocale or ensureLocale must
    	// come first.
    	currentLocaleMap.put( WEGLEITUNG_KEY, url );
    }

    /**
     * Hole URL auf die aktuelle Wegleitung.
     */
    @Override
    public URL getWegleitungUrl(){
    	return(URL)currentLocaleMap.get( WEGLEITUNG_KEY );
    }

    /**
     * Setzt URL auf watermark.pdf für die aktuelle Sprache.
     */
    public void setWatermarkPdfUrl( URL url ) {
    	currentLocaleMap.put( WATERMARKPDF_KEY, url );
    }

    /**
     * Hole URL auf watermark.pdf für die aktuelle Sprache.
     */
    @Override
    public URL getWatermarkPdfUrl(){
    	return(URL)currentLocaleMap.get( WATERMARKPDF_KEY );
    }


    // FormInstances-------------------------------------------------------------------------------------------------------------

    /**
     * Speichert die Registerkarte in der HashMap ab.
     */
    public void addFormInstance(Form Form) {
    	addFormInstance(Form, (Form)null);
    }

    /**
     * Speichert die Registerkarte../SubForm in der HashMap ab.
     * Diese Map bleibt pro Sprache bestehen
     */
    public void addFormInstance(Form Form, Form parentForm) {
        Form.setModel(this);
        // A fresh StatusEvaluator replaces any StatusCheck already stored under this key, and this
        // map is shared across locales.
        putForm( Form.getKey(), new StatusEvaluator());
        FormPair fp = new FormPair(Form, parentForm);
        formInstances.put(Form.getKey(), fp);
        // Forms are grouped by the root key of their field name, so createChildForms can find
        // every form that hangs on a root element of that name.
        ArrayList rootNodeList = (ArrayList)rootNodes.get( Form.getFieldName().getRootKey() );
        if ( rootNodeList == null ) {
        	rootNodeList = new ArrayList();
        }
        rootNodeList.add(Form);
        // Putting the list back is needed only when it was just created; for an existing list the
        // put is a no-op.
        rootNodes.put( Form.getFieldName().getRootKey(), rootNodeList );
    }
    
    /**
     * Speichert die Registerkarte../SubForm in der SequenceMap ab.
     * Diese Map wird für die Sequenzen der gedruckten Seiten verwendet.
     */
    public void addFormInstance(Form Form, Form parentForm, String sequenceKey) {
    	// This overload only records the form in the named sequence: it neither sets the model nor
    	// registers it in formInstances or rootNodes.
    	LinkedHashMap sequence = (LinkedHashMap)sequences.get(sequenceKey);
    	if ( sequence == null ) {
    		sequence = new LinkedHashMap();
    		sequences.put(sequenceKey, sequence);
    	}
        FormPair fp = new FormPair(Form, parentForm);
        sequence.put(Form.getKey(), fp);
    }
    
    /**
     * Entfernt die Formularinstanz.
     */
    public void removeFormInstance(Form Form) {
        // formInstances and rootNodes are updated; the entries in forms and any sequence keep the
        // form.
        formInstances.remove(Form.getKey());
        ArrayList rootNodeList = (ArrayList)rootNodes.get( Form.getFieldName().getRootKey() );
        if ( rootNodeList != null )
        	rootNodeList.remove(Form);
    }

    /**
     * Holt die Liste aller Formular-Instanzen.
     * Jeder Aufruf liefert einen eigenen Iterator.
     */
    @Override
    public Iterator formInstanceIterator( Form Form ) {
        // Only forms whose registered parent is the given form (null for top-level forms) are
        // returned, with flags 0.
        return new FormInstanceIterator(formInstances, Form);
    }

    /**
     * A null sequence key falls back to all form instances of the current locale; an unknown key
     * throws instead of yielding an empty iterator.
     */
    @Override
    public Iterator formInstanceIterator( Form Form, String sequenzKey ) throws IllegalArgumentException {
    	Iterator it = null;
    	if ( sequenzKey != null ) {
    		LinkedHashMap seq = (LinkedHashMap) sequences.get( sequenzKey );
    		// An unknown sequence is reported rather than treated as empty, so typos in sequence
    		// keys surface at once.
    		if ( seq == null ) throw new IllegalArgumentException( "UNGUELTIGE SEQUENZ: " + sequenzKey );
    		it = new FormInstanceIterator(seq, Form);
    	} else {
    		it = formInstanceIterator( Form );
    	}
    	return it;
    }
    
    /**
     * Holt die Liste aller Formular-Instanzen nach flags.
     * Jeder Aufruf liefert einen eigenen Iterator.
     */
    @Override
    public Iterator formInstanceIterator( Form Form, int flags ) {
        return new FormInstanceIterator(formInstances, Form, flags);
    }

    @Override
    public Iterator formInstanceIterator( Form Form, int flags, String sequenzKey ) throws IllegalArgumentException {
    	Iterator it = null;
    	if ( sequenzKey != null ) {
    		LinkedHashMap seq = (LinkedHashMap) sequences.get( sequenzKey );
    		if ( seq == null ) throw new IllegalArgumentException( "UNGUELTIGE SEQUENZ: " + sequenzKey );
    		it = new FormInstanceIterator(seq, Form, flags);
    	} else {
    		it = formInstanceIterator( Form, flags );
    	}
    	return it;
    }
    
    /**
     * Liefert eine Formular-Instanz anhand ihres Keys
     */
    @Override
    public Form getFormByKey(java.lang.String key) {
        try {
            // An unknown key makes the cast succeed on null and getForm throw
            // NullPointerException, which the catch retries and rethrows.
            return ((FormPair)formInstances.get(key)).getForm();
        } catch (Exception e) {
            return ((FormPair)formInstances.get(key)).getForm();
        }
    }
    
    /**
     * Liefert die Parent-Form einer Formular-Instanz
     */
    protected Form getParentForm(Form Form){
       // Throws NullPointerException if the form was never added to the current locale.
       return ((FormPair)formInstances.get(Form.getKey())).getParent();
    }

    // TazElements----------------------------------------------------------------------------------

    /**
     * Fügt eine FormInstance in die Map ein
     */
    @Override
    public void addInstance( FormInstance elem ) {
        elem.setModel(this);
        taxElements.put(elem.getKey(), elem);
    }

    /**
     * Entfernt die FormInstance aus der Map
     */
    @Override
    public void removeInstance(FormInstance tE){	
		// Stored values are removed only for instances whose tax element is not the root's
		// "StaticElements" element.
		if (tE.getTaxElement() != tE.getTaxElement().getRoot().findElement("StaticElements")){
			// Schlüssel "<key>:<1..4>:null" aus beiden Speichern entfernen
			for (int i =1; i<5;  i++){
				String checkKey = new String(tE.getKey() + ":" + Integer.toString(i) + ":" + "null");
				ch.talterio.jfw.data.ElementKey oeToCheck = new ch.talterio.jfw.data.ElementKey(TaxManager.getInstance(), checkKey);
				TaxManager.getInstance().getPrimaryStore().remove(oeToCheck);
				TaxManager.getInstance().getSecondaryStore().remove(oeToCheck);
			}
		}
		//remove from taxElements
        taxElements.remove(tE.getKey());
        
        // Änderungsereignis auslösen
        ch.talterio.jastine.link.FormChangedEvent fce = new ch.talterio.jastine.link.FormChangedEvent(tE.getOwner().getId(), tE.getForm().getKey(), tE.getParentInstance() != null? tE.getParentInstance().getKey() : null, tE.getTaxElement().getName());
        // The event is dispatched after the instance has left taxElements, so listeners no longer
        // find it via getInstance.
        ch.talterio.jfw.event.EventDispatcher.getInstance().dispatch(fce);
    }
    
    /**
     * Liefert eine FormInstance aus der Map
     * @param <code>String</code>
     * @return <code>FormInstance</code> oder <code>null</code>
     */
    @Override
    public FormInstance getInstance(String key){
    	return(FormInstance)(taxElements.get(key));
    }

    /**
     * Liefert einen Iterator, welcher alle Steuerform-Instanzen enthält, die zur übergebenen 
     * Formularinstanz gehören.
     */
    @Override
    public Iterator elementIterator( FormInstance AbstractTaxForm ) {
        // Filters by parent instance with flags 0, unlike elementIterator(Form), which passes -1
        // and so skips the flag test.
        return new FormElementIterator(taxElements, AbstractTaxForm);
    }    
    
    /**
     * Liefert einen Iterator, welcher ALLE Steuerform-Instanzen enthält
     */
    @Override
    public Iterator elementIterator() {
        return new FormElementIterator(taxElements);
    }
     
    /**
     * Liefert einen Iterator, welcher alle Steuerform-Instanzen einer Sequenz enthält 
     */
    @Override
    public Iterator elementIterator( String sequenceKey ) {
    	// Flags -1 disables the flag filter; an unknown sequence key makes the iterator
    	// constructor throw IllegalArgumentException.
    	return new FormElementIterator(taxElements, null, -1, sequenceKey);
    }    
    
    /**
     * Liefert mit flags einen Iterator, welcher alle Steuerform-Instanzen enthält, die zur übergebenen 
     * Formularinstanz gehören.
     */
    @Override
    public Iterator elementIterator( FormInstance AbstractTaxForm, int flags ) {
        return new FormElementIterator(taxElements, AbstractTaxForm, flags);
    }    

    /**
     * Liefert einen Iterator, welcher die Steuerform-Instanzen enthält, die zur übergebenen
     * Form gehören.
     */
    @Override
    public Iterator elementIterator( Form Form ) {
    	return new FormElementIterator(taxElements, Form);
    }    

    /**
     * Liefert mit flags einen Iterator, welcher die Steuerform-Instanzen enthält, die zur übergebenen 
     * Form gehören.
     */
    @Override
    public Iterator elementIterator( Form Form, int flags ) {
        return new FormElementIterator(taxElements, Form, flags);
    }    
    
    // TablePageDefs------------------------------------------------------------------------------------
    
    /**
     * Fügt eine ColumnFormatObject in die TablePageDefs Map ein
     */
    public void addTablePageDef(ColumnFormat tablePageDefObject) {
        // A later def with the same name replaces the earlier one but keeps its original position
        // in the iteration order.
        tablePageDefs.put(tablePageDefObject.getName(), tablePageDefObject);
    }
    
    /**
     * Liefert einen Iterator, welcher die TablePagaDef-Einträge enthält
     */
    @Override
    public Iterator tablePageDefIterator() {
        return tablePageDefs.values().iterator();
    }

    /**
     * Liefert das ColumnFormatObject zum Key oder null.
     */
    @Override
    public ColumnFormat getTablePageDef( String key ) {
        return (ColumnFormat)tablePageDefs.get( key );
    }

    /**
     * Liefert das ColumnFormatObject (oder null) in dem der Filter der Komponente 
     * zutrifft. Hat die Komponente einen TablePage-Namen, wird dieser verwendet.
     */
    @Override
    public ColumnFormat getTablePageDef(ComponentBuilder comp) {
    	// bevorzugt über den Namen der Componente
    	String tablePageName = comp.getTablePageName();
    	// A non-null table page name wins even if no def of that name exists; the result is then
    	// null and the filter search is not tried.
    	if (tablePageName != null) {
    		return getTablePageDef(tablePageName);
    	} else {
	        // The first def in insertion order whose filter matches is returned, so the order of
	        // addTablePageDef calls decides ties.
	        for (Iterator it = tablePageDefIterator(); it.hasNext();) {
	            ColumnFormat tablePageDef = (ColumnFormat)it.next();
	            if ( tablePageDef.matchesFilter( comp.getFilterValue() )) {
	            	return tablePageDef;
	            }
	        }
	        return null;
    	}
    }

    /**
     * Liefert die Formulare zum Root-Key des Feldnamens
     */
    @Override
    public ArrayList getRootNodes( FieldName fieldName ){
    	// Returns null, not an empty list, when no form uses this root key.
    	return (ArrayList)rootNodes.get( fieldName.getRootKey() ); 
    }

    // Listen--------------------------------------------------------------------------------------
    
    /**
     * Fügt eine ValueList als HashMap Paar ein
     */
    public void addValueList(ValueList valueList) {
        lists.put(valueList.getId(), valueList);
    }    
    
    /**
     * Liefert die ValueList mit dem zugehörigen Key
     */
    @Override
    public ValueList getValueList( String listID ) {
        return (ValueList)lists.get( listID );
    }
    
    // Seitenköpfe/-füsse --------------------------------------------------------------------------

    /**
     * Register Header pro locale setzen
     */
    public void setHeader(FormBand band) {
        currentLocaleMap.put( HEADER_KEY, band );
    }
    
    /**
     * Register Header pro locale unvollständig setzen
     */
    public void setHeaderIncomplete(FormBand band) {
        currentLocaleMap.put(HEADER_INCOMPLETE_KEY, band);
    }
    
    /**
     * Register Header pro locale abfragen
     */
    @Override
    public FormBand getHeader(){
        return (FormBand)currentLocaleMap.get(HEADER_KEY);
    }
    
    /**
     * Register Header pro locale unvollständig abfragen
     */
    @Override
    public FormBand getHeaderIncomplete(){
        return (FormBand)currentLocaleMap.get(HEADER_INCOMPLETE_KEY);
    }

    /**
     * Register Footer pro locale setzen 
     */
    public void setFooter(FormBand band) {
        currentLocaleMap.put(FOOTER_KEY, band);
    }
    
    /**
     * Register Footer pro locale unvollständig setzen 
     */
    public void setFooterIncomplete(FormBand band) {
        currentLocaleMap.put(FOOTER_INCOMPLETE_KEY, band);
    }

    /**
     * Liefert den pro Sprache konfigurierten Footer für das Register.
     */
    @Override
    public FormBand getFooter(){
        return (FormBand)currentLocaleMap.get(FOOTER_KEY);
    }

    /**
     * Liefert den pro Sprache konfigurierten unvollständigen Footer für das Register.
     */
    @Override
    public FormBand getFooterIncomplete(){
        return (FormBand)currentLocaleMap.get(FOOTER_INCOMPLETE_KEY);
    }

    // D O C U M E N T               L I S T E N E R -------------------------------------------

    /**
     * Überprüft, ob der Tax-Element Child-Forms hat, und erzeugt diese gegebenenfalls.
     * Diese Methode beachtet/benötigt die Sprache.
     */
    @Override
    public void createChildForms( ModelNode element ){
        // Element ist ein Tax-Element!! Es muss sich um RootElements handeln
        // Zu jedem Tax-Element mit gleichem Namen muss eine Instanz der Child-Forms erzeugt werden.
        if ( !getContext().isDocumentLoaded()) return;
        if ( ! (element instanceof RootElement) ) return;

        // Root nodes are read from the context's document, which need not be this model.
        FormModel doc = getContext().getDocument();

        ArrayList list = doc.getRootNodes(new FieldName(element.getName()));
        if (list == null) return;

    	for ( Iterator cit = list.iterator(); cit.hasNext(); ) {
    		Form childForm = (Form)cit.next();
    		if (!isFormInstanceVisible(childForm)) {
    			continue;
    		}
            // Nun muss die FormInstanz vom Parent anhand des Tax-Elements erzeugt werden.
            Form parentForm = childForm.getParentForm();
            FormInstance parentFormInstanz = null;
            if ( parentForm != null ) {
                // A parent with no parent of its own is a root form; its instance is keyed
                // "<parentKey>|StaticElements".
                if ( parentForm.getParentForm() == null ) {
                    // parentForm ist das RootElement wie z.B. StaticElements
                    parentFormInstanz = doc.getInstance(parentForm.getKey() + "|" + "StaticElements");
                } else {
                    // Suche nach Mutter-Element mit passendem FieldName beginnend mit dem Tax-Element
		            ModelNode fieldElement = element;
		            FieldName parentElementName = parentForm.getFieldName();
		            FieldName fieldElementName = new FieldName(fieldElement);
		            // Walks up from the tax element until the field name matches the parent form
		            // or the context is reached; the loop stops at the context even without a
		            // match.
		            while (fieldElement != getContext() && !fieldElementName.equals(parentElementName)) {
		                fieldElement = fieldElement.getParent();
		                fieldElementName = new FieldName(fieldElement);
		            }
		            fieldElementName = new FieldName(fieldElement);
		            // The equality is checked again because the loop may have ended at the context
		            // without a match.
		            if ( fieldElementName.equals(parentElementName) ) {
		                parentFormInstanz = doc.getInstance(parentForm.getKey() + "|" +  fieldElement.getName());
		            }
                }
            }
            // A child form with a parent form but no parent instance is an error; forms without a
            // parent form are created with a null parent instance.
            if (parentFormInstanz == null && parentForm != null) {
                FormException formex = new FormException("Cannot create Forminstance «"+childForm.getKey()+"» with Tax-Element «"+element.getName()+"». No Parent-Forminstance could be found.");
                LOG.error(formex.getMessage(), formex);
                throw formex;
            }
            childForm.createInstance(parentFormInstanz, element);
	    }
    }
    
    /**
     * Forms whose status flags contain 2 or 8 get no instance in createChildForms.
     */
    private boolean isFormInstanceVisible(Form form) {
		// Formulare mit Status-Flag 2 oder 8 werden ausgeblendet
		boolean visible = true;
		if (ch.talterio.jfw.util.StringUtils.hasFlag(form.getStatusFlags(), 2)) {
			visible = false;
		}
		else if (ch.talterio.jfw.util.StringUtils.hasFlag(form.getStatusFlags(), 8)) {
			visible = false;
		}
		return visible;
    }
    /**
     * Überprüft, ob der Tax-Element Child-Forms hat, und löscht diese gegebenenfalls.
     * Diese Methode beachtet/benötigt die Sprache.
     */
    @Override
    public void removeChildForms( ModelNode element ){
        // Element ist ein Tax-Element!! Es muss sich um RootElements handeln
        // Zu jedem Tax-Element mit gleichem Namen muss eine Instanz der Child-Forms geloescht werden.
        if ( !getContext().isDocumentLoaded()) return;
        if ( ! (element instanceof RootElement) ) return;
        // Remove die passenden Formen
		ArrayList formList = new ArrayList();
    	// The instances are copied first because removeInstance changes taxElements while it would
    	// otherwise be iterated.
    	for ( Iterator it = elementIterator(); it.hasNext(); ) {
    		FormInstance fi = (FormInstance) it.next();
    		formList.add( fi );
    	}
    	for ( Iterator it = formList.iterator(); it.hasNext(); ) {
    		FormInstance fi = (FormInstance) it.next();
    		// Matching is by identity of the tax element, not by name.
    		if ( fi.getTaxElement() == element ) this.removeInstance( fi );
    	}
    }

    /**
     * Hole erwartetes Dateformat zur Ausgabe von Datumswerten.
     */
    @Override
    public SimpleDateFormat getDateFormat( int type ) {
    	SimpleDateFormat sdf = null;
    	switch( type ) {
    	case 1:
    		// Language codes are compared with ==; this relies on Locale returning interned
    		// language strings. For fr_CH and it_CH the day has no period, e.g. "5 mars 2024"
    		// against "5. März 2024".
    		String monat = "CH".equals(getLocale().getCountry()) && 
				( getLocale().getLanguage() == Locale.FRENCH.getLanguage() || 
				  getLocale().getLanguage() == Locale.ITALIAN.getLanguage() ) ? 
						  "d MMMM yyyy" : "d. MMMM yyyy";
			sdf = new SimpleDateFormat( monat, getLocale() );
    		break;
    	// Type 2 and any unknown type give "dd.MM.yyyy", e.g. 05.03.2024; type 3 gives 05.03.24.
    	case 2: // Fallthrough
    	default:	
			sdf = new SimpleDateFormat( "dd.MM.yyyy", getLocale() );
    		break;
    	case 3:
			sdf = new SimpleDateFormat( "dd.MM.yy", getLocale() );
    		break;
    	}
    	return sdf;
    }
    
    
    // FONT HANDLING
    
    /** 
     * Liefert den Font zurück.
     */
    @Override
    public Font getFont() {
        // The font is built once and cached; later changes to name, style or size have no effect
        // on it.
        if (font == null) {
            Font f = null;
			if (getFontName() != null) {
	            // The Font constructor takes name, style, size.
	            f = new Font(getFontName(), getFontStyle(), getFontSize());
	        } else {
	            f = getDefaultFont();
	        }
			// Logical font names are swapped for installed system fonts: Serif and Mono on
			// Windows, Nimbus on Linux.
			if (JfwApplication.isWindows() ) {
				if (f.getFontName().startsWith("Serif") )
    				f = new Font( "Times New Roman", f.getStyle(), f.getSize() ); 
    			else if ( f.getFontName().startsWith("Mono") )
    				f = new Font( "Courier New", f.getStyle(), f.getSize() );
            } else if (JfwApplication.isLinux()) {
				if (f.getFontName().startsWith("Nimbus") )
    				f = new Font( "Helvetica", f.getStyle(), f.getSize() );
    		}
            font = f;
        }
        return font;
    }

    /**
     * Returns the default font.
     */
    private Font getDefaultFont() {
        // einziger Aufrufer: getFont() 
    	return Settings.getInstance().getFont("font.text.form");
        
    }
    
    // Getter --------------------------------------------------------------------------------------------

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public int getFontSize() {
        return fontSize;
    }        
    
    @Override
    public void setOwnerName( java.lang.String ownerName ) {
        this.ownerName = ownerName;
    }
    
    @Override
    public java.lang.String getOwnerName() {
        return ownerName;
    }
    
    @Override
    public void setLocaleIndex(int index) {
        this.localeIndex = index;
    }
    
    @Override
    public int getLocaleIndex() {
        return localeIndex;
    }

    /**
     * Setzt bei allen Instanzen das Template ihrer Form neu.
     */
    @Override
    public void refreshFonts() {
        for (Iterator it = this.elementIterator(); it.hasNext();) {
            FormInstance tfI = (FormInstance)it.next();
            tfI.setTemplate(tfI.getForm()
            		.getTemplate());
        }
    }

// INNERE KLASSE ------------------------------------------------------------------------------

/**
 * HilfsObject. 
 * Beinhaltet jeweils die aktuelle Form und seine PArentForm
 */
  private class FormPair {
      Form Form;
      Form parentForm;
      
      protected FormPair(Form Form, Form parentForm) {
          this.Form = Form;
          this.parentForm = parentForm; 
      }

      protected Form getForm() {
          return Form;
      }

      protected Form getParent() {
          return parentForm;
      } 
   }
  
  /**
   * Iterates the values of a form map, keeping forms whose registered parent is identical to the
   * given form and whose flags match.
   */
  private class FormInstanceIterator implements Iterator {
	  private LinkedHashMap map;
	  private Form parent;
	  private Iterator it;
	  private Form nextForm = null;
	  private int flags = 0;

	  public FormInstanceIterator( LinkedHashMap map, Form formClass ) {
		  this( map, formClass, 0);
	  }
	  
	  public FormInstanceIterator( LinkedHashMap map, Form formClass, int flags ) {
	      this.map = map;
	      this.parent = formClass;
	      this.flags = flags;
	      this.it = map.values().iterator();
	  }
	      
	  /** Entfernen wird nicht unterstützt. */
	  @Override
	  public void remove(){}
	  
	  
	  @Override
	  public boolean hasNext() {
		  // A form looked ahead is kept in nextForm, so repeated hasNext calls do not skip
		  // entries.
		  if ( nextForm != null ) return true;
		  if ( nextForm == null && it.hasNext() ) {
			 FormPair fp = null;
			 // hole alles bis Parent und Flags passen
			 while ( it.hasNext() ) {
				 fp = (FormPair)it.next();
				 nextForm = fp.getForm();
				 if ( fp.getParent() == parent && ch.talterio.jfw.util.StringUtils.hasFlag(nextForm.getStatusFlags(), flags)) {
					 return true;
				 }
			 } 
		  }
		  // When nothing matches, nextForm is reset, so next() then returns null instead of
		  // throwing NoSuchElementException.
		  nextForm = null;
		  return false;
	  }
	
	  @Override
	  public Object next() {
		  // next() returns null at the end instead of throwing.
		  if ( nextForm == null ) 
			  hasNext();
		  Form tmp = nextForm;
		  nextForm = null;		  
		  return tmp;
	  }
  }
      
// INNERE KLASSE ------------------------------------------------------------------------------

  /**
   * Interne private Klasse, welche einen sortierten Iterator über eine Map von FormInstance-Objekten zur Verfügung stellt.
   * Wird eine Form-Instanz uebergeben, wird nur ueber die entsprechende gefiltert
   */
  private class FormElementIterator implements Iterator {
  
      private LinkedHashMap elements;
      private LinkedHashMap sequence;
      private FormInstance parent;
      private Iterator it;
      private FormInstance nextInstance;
      private Form form;
      private int flags;
      private boolean initialized = false;
      
      public FormElementIterator(LinkedHashMap elements) {
          this(elements, (FormInstance)null, -1);
      }
      
      public FormElementIterator(LinkedHashMap elements, FormInstance parent) {
          this(elements, parent, 0);
      }
      
      public FormElementIterator(LinkedHashMap elements, Form form) {
          this(elements, form, -1);
      }
      
      /**
       * The constructor chain first runs the full constructor, and then sets the form filter.
       */
      public FormElementIterator(LinkedHashMap elements, Form form, int flags) {
    	  this(elements, (FormInstance)null, flags);
          this.form = form;
      }
      
	  public FormElementIterator(LinkedHashMap elements, FormInstance parent, int flags) {
		this(elements, parent, flags, null);
	  }
	  
	  public FormElementIterator(LinkedHashMap elements, FormInstance parent, int flags, String sequenceKey) throws IllegalArgumentException {
		this.elements = elements;
        this.nextInstance = null;
        this.parent = parent;
        this.flags = flags;
        // A null sequence key gives no sequence and no filter; an unknown non-null key throws.
        sequence = (LinkedHashMap)sequences.get( sequenceKey );
        if ( sequence == null && sequenceKey != null  ) throw new IllegalArgumentException( "UNGUELTIGE SEQUENZ: " + sequenceKey );
        // The instances are copied and sorted by their natural order, so FormInstance must be
        // Comparable, and later map changes do not affect this iterator.
        List list = new LinkedList(elements.values());
        Collections.sort(list);
        it = list.iterator();
	  }

      // Entfernen wird nicht unterstützt.
	  @Override
	  public void remove(){}
      
      @Override
      public boolean hasNext() {
        while ( nextInstance == null && it.hasNext() ) {  
            nextInstance = (FormInstance)it.next();
            if ( nextInstance != null && this.form != null && 
            		nextInstance.getForm() != this.form ) {
            	nextInstance = null;
            	continue;
            }
            if ( nextInstance != null && this.parent != null && 
                 nextInstance.getParentInstance() != parent ) {
                nextInstance = null;
                continue;
            }
            // Flags -1 switches the flag filter off; 0 and higher require hasFlag to succeed.
            if ( nextInstance != null && this.flags > -1 && 
                 ! ch.talterio.jfw.util.StringUtils.hasFlag(nextInstance.getStatusFlags(),this.flags)) {
            	nextInstance = null;
                continue;
            }
            if ( nextInstance != null && sequence != null ) {
            	// nur Instanzen, deren Form in der Sequenz enthalten ist
            	Form f = nextInstance.getForm();
            	Object o = sequence.get( f.getKey() );
            	if ( o == null ) {
            		nextInstance = null;
            		continue;
            	}
            }
        }
      	return nextInstance != null;
      }
      
      @Override
      public Object next() {
      	// As in FormInstanceIterator, next() yields null when the iteration has ended.
      	if ( nextInstance == null )
    	  hasNext();
        FormInstance tmp = nextInstance;
        nextInstance = null;
        return tmp;
      }
  }

    /** How the data was captured (flags, saved with the file). */
    private int captureMode = 0;

    @Override
    public int getCaptureMode() {
        return captureMode;
    }

    @Override
    public void setCaptureMode(int mode) {
        this.captureMode = mode;
    }

    // ------------------------------------------------------------------ dependent rows

    private final ArrayList dependents = new ArrayList();

    @Override
    public void addDependent(final Row row) {
        dependents.add(new Dependent() {
            public Row getTarget() {
                return row;
            }

            public FormModel getHolder() {
                return DefaultFormModel.this;
            }
        });
    }

    @Override
    public Iterator dependentIterator() {
        return dependents.iterator();
    }

    @Override
    public void removeDependent(Dependent dependent) {
        dependents.remove(dependent);
    }

    /** The form registered in the current locale under the key of the form class. */
    public Form getFormFor(DefaultFormClass formClass) {
        return getFormByKey(formClass.getKey());
    }
}
