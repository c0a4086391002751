package ch.talterio.jastine.model;

import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jfw.components.BehaviorComponent;
import ch.talterio.jfw.components.ComponentLabels;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.components.FieldStatus;
import ch.talterio.jfw.components.StatusComponent;

import java.text.Format;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Sammelt die Felder eines Formulars und validiert sie
 * gegen die Werte der Binding-Source.
 */
public class FormFieldController implements ch.talterio.jfw.form.ValidationController {
    /**  
     * Binding-Source mit den Werten der Formularfelder.
     */
    private TaxModelBindingSource formValues = null;

    /**
     * Collect fields
     */
    private Vector fieldList = new Vector();
    
    /**
     * If field values are verified, the result of the verification are inserted here.
     */
    private ch.talterio.jfw.form.ValidationResult validationResult = null;

    /**
     * Liefert die maximale Textlänge für Felder mit "_C" im Namen, sonst 0.
     */
    public int getIntValue(String fieldName) {
        int length = 0;
        if (fieldName != null){
            // Only field names containing "_C" query the binding source; all others return 0. A
            // binding source must have been set first.
            if(fieldName.indexOf("_C") != -1 ){
                length = formValues.getMaxTextLength(fieldName);
            }
        }
        return length;
    }

    /**
     * test if attribute has value
     */
    public boolean hasValue( String fieldName ) {
        if (fieldName == null){
            return false;
        }
        // Reports the mandatory setting of the field from the binding source, not whether the
        // field holds a value.
        return formValues.isMandatory(fieldName);
    }

    /**
     * get specific format attribute for field to work correct
     */
    public Object getFormatAttribute(String fieldName, String attribute){
        if (fieldName == null){
            return null;
        }
        Format format = null;
        // The attribute name is compared by value, so any string equal to "format"
        // matches.
        if("format".equals(attribute))
            format = formValues.getFormat(fieldName);
        return format;
    }

    /**
     * encapsulate how a component is added
     */
    public void addComponent(ch.talterio.jfw.form.FormComponent component, int pageNumber) {
        fieldList.add(component);
    }

    /**
     * Setzt die Binding-Source, sofern sie eine TaxModelBindingSource ist.
     */
    public void setBindingSource(java.lang.Object bindingSource) {
        // Any other type is ignored and the previous binding source stays in place.
        if (bindingSource instanceof TaxModelBindingSource) {
            formValues = (TaxModelBindingSource)bindingSource;
        }
    }

    /**
     * encapsulate how a component is removed
     */
    public void removeComponent(ch.talterio.jfw.form.FormComponent component, int pageNumber) {
        fieldList.remove(component);
    }

    /**
     * Validiert alle Felder und liefert das Ergebnis.
     */
    public ch.talterio.jfw.form.ValidationResult validate() {
        // Field statuses are validated first so the error collection below sees their current
        // state.
        validateDirtyFields();
        validationResult = collectFieldErrors();
        return getValidationResult();
    }
    
    /**
     * @return das letzte Validierungsergebnis oder ein leeres
     */
    public ch.talterio.jfw.form.ValidationResult getValidationResult() {
        // Before the first validate call an empty result is returned and not stored.
        return (validationResult==null)?new ch.talterio.jfw.form.ValidationResult():validationResult;
    }

    /**
     * check all fields which have changed
     */
    private void validateDirtyFields() {
        for (Iterator it = fieldList.iterator(); it.hasNext();) {
            ch.talterio.jfw.form.FormComponent component = (ch.talterio.jfw.form.FormComponent)it.next();
            if (component instanceof StatusComponent) {
                FieldStatus status = ((StatusComponent)component).getFieldStatus();
                if (status != null) {
                    status.validate();
                }
            }
        }
    }
    
    /**
     * All field are checked.
     * 
     * @return ValidationResult with a list of all fields with invalid input
     */
    private ch.talterio.jfw.form.ValidationResult collectFieldErrors() {
        ch.talterio.jfw.form.ValidationResult result = new ch.talterio.jfw.form.ValidationResult();
        int validationType;
        ch.talterio.jfw.form.FormComponent component;
        for (Iterator it = fieldList.iterator(); it.hasNext();) {
        	component  = (ch.talterio.jfw.form.FormComponent)it.next();
            // Felder mit Verhalten 1, 2 oder 3 werden nicht geprueft
            validationType = ((BehaviorComponent)component).getBehavior();
            // Components with behavior 1, 2 or 3 are skipped; every component must implement
            // BehaviorComponent, or the cast fails.
            if (validationType == 2 ||
            		validationType == 3 ||
            		validationType == 1) {
            	continue;
            }
            // check mandatory for all fields
        	checkMandatoryFields(result);
            // check values if present
            String componentFieldName = component.getFieldName();
            // The condition holds for every non-null name, so empty names are checked too.
            if ((componentFieldName != null || "".equals(componentFieldName))
                && !checkFieldValue(component, componentFieldName, result)) {
                // Checking stops at the first field with a message, so at most one field error is
                // reported per run.
                break; // stop processing if input is invalid
            }
        }
        return result;
    }

    /**
     * check one input element with logic from the model
     * 
     * @param component
     * @param componentFieldName
     * @param result
     * @return true if input is valid
     */
    private boolean checkFieldValue(ch.talterio.jfw.form.FormComponent component, String componentFieldName, ch.talterio.jfw.form.ValidationResult result) {
        boolean valid = true;
        LocalizedMessage error;
        // takeMessage fetches the pending message for this field from the binding source.
        error = formValues.takeMessage(componentFieldName);
        if (error != null) {
        	valid = false;
            result.getFieldErrors().put( componentFieldName, ch.talterio.jfw.Localization.getInstance().getMessage(error.getKey(), error.getArgs()));
            FieldStatus status = ((StatusComponent)component).getFieldStatus();
            if (status != null) {
            	// Error level 4 is set on the status together with the message key and arguments,
            	// the field is marked dirty, and focus goes back to it.
            	status.setError(4, error.getKey(), error.getArgs());
                ((DirtyComponent)component).setDirty(true);
                // restore cursor position
                ((JComponent)component).requestFocusInWindow();
            }
        }
        return valid;
    }

    /**
     * Traegt fuer jedes leere Pflichtfeld eine Fehlermeldung ein.
     * 
     * @param result
     * @return immer true
     */
    private boolean checkMandatoryFields(ch.talterio.jfw.form.ValidationResult result) {
        ch.talterio.jfw.form.FormComponent component;
        FieldStatus fieldValue;
        boolean valid = true;
        for (Iterator it = fieldList.iterator(); it.hasNext();) {
            component = (ch.talterio.jfw.form.FormComponent)it.next();
            // Every component in the list must implement StatusComponent, or this cast fails.
            fieldValue = ((StatusComponent)component).getFieldStatus();
            if (fieldValue != null && fieldValue.isMandatory() && ! fieldValue.hasValue()) {
    	    	// fill string with component name and 'cannot be empty'
    	    	String errorMsgName = "validation.mandatoryFieldEmpty";
    	    	Object[] args = {ComponentLabels.getLabel((JComponent)component)};
    	    	String errorMessage = ch.talterio.jfw.Localization.getInstance().getMessage(errorMsgName, args);
                // The status errors are keyed by FieldStatus, so each empty mandatory field
                // appears once.
                result.getStatusErrors().put( fieldValue, errorMessage); // status-field
            }
        }
        return valid;
    }
}
