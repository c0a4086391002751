package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageFormatter;
import ch.talterio.jfw.binding.BindingChangeSupport;
import ch.talterio.jfw.binding.DataBindingSource;
import ch.talterio.jfw.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * Binds UI fields to TaxModel elements by bean property path. Each field is read through
 * "<path>.<property>". Messages from failed changes are kept per field name in insertion order.
 */
public class TaxModelBindingSource implements DataBindingSource, Observer {
    
    private static final Logger logger = Logger.getLogger("jastine.model.JstTaxModelDataBindingSource");

    // Used to support adding/removing PropertyChangeListeners
    private BindingChangeSupport listenerSupport = new BindingChangeSupport();

    // The bean providing the data for this bean
    private Object bindingTarget = TaxManager.getInstance().getTaxModel().findChild("StaticElements"); 
    
    // Messages of the fields whose last change failed
    private Map pendingChanges = new LinkedHashMap();

    // Number of field listeners registered per observed element
    private Map observerCounts = new IdentityHashMap();
    
    /**
     * @param bean The bean to set.
     */
    public void setBindingTarget(Object bean) {
        // Anything that is not a ModelNode, including null, is ignored, and the previous target
        // stays bound.
        if (bean instanceof ModelNode) {
			this.bindingTarget = bean;
		}
    }

    /**
     * Returns the format used for formatting/parsing values for the field specified
     */
    public Format getFormat(String propName) {
        Format f = null;
        String fullPropName = propName.concat(".format");
        try {
            // A missing format property is expected and returns null quietly. Every other failure
            // is logged and also returns null.
            f = (Format)PropertyUtils.getNestedProperty(bindingTarget, fullPropName);
        } catch (NoSuchMethodException e) {
            // there is no format for this field, not a big deal
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Auslesen des Formats des TaxModel-Feldes: {0}!", new Object[] {fullPropName}), e);
        }
        return f;
    }
    
    /**
     * Returns the maximum field length accepted for the text field 'propName'
     */
    public Integer getMaxTextLength(String propName) 
    {
    	// -1 is returned when the lookup fails, the same value as DataElement.UNSET.
    	Integer textLength = new Integer(-1);
        String fullPropName = propName.concat(".maxTextLength");
        try {
        	textLength = (Integer)PropertyUtils.getNestedProperty(bindingTarget, fullPropName);
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Auslesen der maximalen Textlänge des TaxModel-Feldes: {0}!", new Object[] {fullPropName}), e);
        }
        return textLength;
    }
    
    /**
     * Returns the isMandatory property of the TaxModel for field 'propName'
     */
    public Boolean isMandatory(String propName) 
    {
    	// Falls back to false when the property cannot be read.
    	Boolean mandatory = new Boolean(false);
        String fullPropName = propName.concat(".isMandatory");
        try {
        	mandatory = (Boolean)PropertyUtils.getNestedProperty(bindingTarget, fullPropName);
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Auslesen des Pflichtfeld-Flag des TaxModel-Feldes: {0}!", new Object[] {fullPropName}), e);
        }
        return mandatory;
    }    
    
    /**
     * Liefert die erwartete (d.h. übereinstimmende) Klasse eines Properties zurück.
     */
    public Class getFieldClass(String propName) {
        Class fieldClass = Object.class;
        byte datatype = 0;
        String fullPropName = propName.concat(".datatype");
        try {
            // If this read fails, datatype stays 0. No case matches 0, so the field is treated as
            // String.
            datatype = ((Byte)PropertyUtils.getNestedProperty(bindingTarget, fullPropName)).byteValue();
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Auslesen des Datentyps des TaxModel-Feldes: {0}!", new Object[] {fullPropName}), e);
        }
        // DATATYPE_TEXT has no case and maps to String, like any unknown type.
        switch (datatype) {
            case DataElement.DATATYPE_BOOLEAN:
            	fieldClass = Boolean.class;
                break;
            case DataElement.DATATYPE_DATE:
            	fieldClass = Date.class;
                break;
           	case DataElement.DATATYPE_DECIMAL:
           		fieldClass = Double.class;
           		break;
           	default:
           		fieldClass = String.class; 
        }			
        return fieldClass;
    }
    
    /**
     * Returns the property as required by the TaxModel.
     */
    public Object getProperty(String propName) {
    	Object property = null;
        try { 
        	property = PropertyUtils.getNestedProperty(bindingTarget, propName);
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Auslesen des Properties: {0}!", new Object[] {propName}), e);
        }
        return property;
    }
    
    /**
     * Returns the property value as required by the TaxModel.
     */
    public Object getValue(String propName) 
    {
    	Object value = null;
        String fullPropName = propName.concat(".objectValue");
        try 
        {
            value = PropertyUtils.getNestedProperty(bindingTarget, fullPropName);
        } catch (Exception e) {
            // Read failures are logged only when the "develop" option is set. Otherwise null is
            // returned silently.
            if (JfwApplication.thisApp.isOptionSet("develop")) {
               logger.error(MessageFormatter.format("Fehler beim Laden des TaxModel-Feldes: {0}!", new Object[] {fullPropName}), e);
            }
        }
        return value;
    }
    
    /**
     * Evaluates the value of the data field corresponding to 'propName' 
     * (TaxModel: path) and commits the new value if there are no errors.
     * If there are errors, the message of the field is kept.
     */
    public void setValue(String propName, Object value) {
    	assignValue(propName, value, false);
    }

	public void assignValue(String propName, Object value, boolean executeAction)
	{
		// Booleans are stored as numbers, so boolean fields hold a Double built by
		// StringUtils.toNumber.
		if (value instanceof Boolean) {
			value = new Double(StringUtils.toNumber(((Boolean)value).booleanValue()));
		}
		// An empty string clears the field by becoming null.
		if (value instanceof String && ((String)value).length() == 0) {
			value = null;
		}
		// BigDecimal is narrowed to Double, which can lose precision for long decimals.
		if (value instanceof BigDecimal) {
			value = new Double(((BigDecimal)value).doubleValue());
		}
		// The property must resolve to a DataElement. Any other type fails the cast, and null
		// fails at the first call on de.
		DataElement de = (DataElement)getProperty(propName);
		// The current flag is saved first, so a rejected value leaves it as it was before.
		boolean currentStateBeforeChange = false;
		if (de instanceof DecimalField) {
			currentStateBeforeChange = ((DecimalField) de).isCurrentFlag();
		}
		if (de instanceof DecimalField && de.isEditable()) {
			// Only editable decimal fields change the flag. It is set for a non-null value and
			// cleared for null or for a FormCheckValue.
			if (value != null && !(de instanceof FormCheckValue)) {
				((DecimalField) de).setCurrentFlag(true);
			} else {
				((DecimalField) de).setCurrentFlag(false);
			}
		}
		boolean success = false;
	
		if (executeAction) {
			// executeAction selects applyValue, which does not commit on its own; commitChange
			// below runs for both paths.
			success = de.applyValue(value);
		} else {
			success = de.setValueAndCheck(value);
		}
	
		// On failure the element's message is stored under propName. A later success for the same
		// field removes it.
		if (success == false) {
			if (de instanceof DecimalField) {
				((DecimalField) de).setCurrentFlag(currentStateBeforeChange);
			}
			pendingChanges.put(propName, de.getMessage());
		} else {
			de.commitChange();
			// Every successful change marks the whole form dirty, even when the value is
			// unchanged.
			de.getForm().setDirty(true);
			if (pendingChanges.containsKey(propName)) {
				pendingChanges.remove(propName);
			}
		}
	}

    public LocalizedMessage takeMessage(String propName) {
        // The message is consumed, so a second call for the same field returns null until a new
        // message is set.
        return ((DataElement)getProperty(propName)).consumeMessage();
    }

	public void addPropertyChangeListener( PropertyChangeListener l )
	{
		listenerSupport.addPropertyChangeListener(l);
	}
	
	public void addPropertyChangeListener( PropertyChangeListener l, String propName )
	{
		DataElement d = null;
		try {
			d = (DataElement)PropertyUtils.getNestedProperty(bindingTarget, propName);
		} catch (Exception e) {
			logger.error(MessageFormatter.format("Fehler beim Hinzufügen des PropertyChangeListener für das Feld: {0}!", new Object[] {propName}),e);
		}
		if (d == null) {
			logger.error(MessageFormatter.format("Angegebener propertyName: {0} wurde nicht gefunden. Fehler beim Hinzufügen des PropertyChangeListener!", new Object[] {propName}));
            return;
		}
		// This source observes the element. Events are keyed by the element's name, not by the
		// path given here, so listeners are matched by element name.
		d.addObserver(this);		
		Integer count = (Integer)observerCounts.get(d);
		observerCounts.put(d, new Integer(count == null ? 1 : count.intValue() + 1));
        listenerSupport.addPropertyChangeListener(l, d.getName());
	}

	public void removePropertyChangeListener( PropertyChangeListener l ) 
	{
        listenerSupport.removePropertyChangeListener(l);
	}

    public void removePropertyChangeListener( PropertyChangeListener l, String propName ) 
    {
        DataElement d = null;
        try {
            d = (DataElement)PropertyUtils.getNestedProperty(bindingTarget, propName);
        } catch (Exception e) {
            logger.error(MessageFormatter.format("Fehler beim Entfernen des PropertyChangeListener für das Feld {0}!", new Object[] {propName}), e);
        }
        if (d == null) {
            logger.error(MessageFormatter.format("Angegebener propertyName: {0} wurde nicht gefunden. Fehler beim Entfernen des PropertyChangeListener!", new Object[] {propName}));
            return;
        }
        Integer count = (Integer)observerCounts.get(d);
        if (count == null || count.intValue() <= 1) {
            observerCounts.remove(d);
            d.deleteObserver(this);
        } else {
            observerCounts.put(d, new Integer(count.intValue() - 1));
        }
        listenerSupport.removePropertyChangeListener(l, d.getName());
    }

	/**
	 * Wird per Observable-Mechanismus vom Datenelement aufgerufen und meldet die Änderung an die PropertyChangeListener.
	 */
	@Override
	public void update(Observable observable, Object arg)
	{
		// The old value is always passed as null, so each observer notification becomes a change
		// event for the listeners.
		listenerSupport.firePropertyChange(this, ((ModelNode) observable).getName(),
							  null, ((ModelNode) observable).getObjectValue() );
	}
    
    public void firePropertyChanges() {
    	listenerSupport.firePropertyChanges(this);
    }

    public void resetListeners() {
    	// This replaces the support object and drops all listeners. The elements still keep this
    	// source as their observer.
    	listenerSupport = new BindingChangeSupport();
    }

    /**
	 * Unterdrückt das Aufrufen von PropertyChangeListener.
	 */
	public void suspendNotifications() {
		listenerSupport.suspendNotifications();
	}

	/**
	 * Führt das Aufrufen von PropertyChangeListener fort.
	 */
	public void resumeNotifications() {
		listenerSupport.resumeNotifications();
	}

	/**
	 * Liefert den Zustand des Aufrufens von PropertyChangeListener.
	 */
	public boolean isSuspended() {
		return listenerSupport.isSuspended();
	}
}
