/*
 * Validates registered form fields against a FormDataSource and collects localized messages into a
 * ValidationResult. validate first resets each listener's validation state, then walks the
 * listeners in registration order. For each listener it checks mandatory fields and asks the data
 * source to validate the field by name, stopping at the first field that fails. The data source
 * must be set before validation or most lookups, since they call it directly.
 */
package ch.talterio.jastine.model;

import ch.talterio.jfw.MessageSource;
import ch.talterio.jfw.component.BehaviorAware;
import ch.talterio.jfw.component.ComponentLabels;
import ch.talterio.jfw.component.DirtyAware;
import ch.talterio.jfw.component.ValidationState;
import ch.talterio.jfw.component.ValidationStateHolder;
import ch.talterio.jfw.validation.ValidationListener;
import ch.talterio.jfw.validation.ValidationResult;
import ch.talterio.jfw.validation.Validator;

import ch.talterio.jastine.form.ElementMessage;

import java.text.Format;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public class FormValidator implements Validator {

	/**
	 * Stays null until setDataSource receives a FormDataSource.
	 */
	private FormDataSource dataSource = null;

	/**
	 * Kept in registration order; a listener added twice appears twice.
	 */
	private Vector listeners = new Vector();

	/**
	 * Result of the last validate call; null before the first one.
	 */
	private ValidationResult validationResult = null;

	public int getMaxLength(String key) {
		if (key != null) {
			// Only keys containing "_C" are passed on, so "AMOUNT_C1" asks the data source while
			// "AMOUNT" returns 0.
			if (key.indexOf("_C") != -1) {
				return dataSource.getMaxLength(key);
			}
			return 0;
		}
		return 0;
	}

	public boolean isKnownField(String key) {
		if (key == null) {
			return false;
		}
		return dataSource.containsField(key);
	}

	public Object getFormat(String key, String type) {
		if (key == null) {
			return null;
		}
		Format format = null;
		// Any type other than "format" yields null.
		if ("format".equals(type)) {
			format = dataSource.getFormat(key);
		}
		return format;
	}

	/**
	 * The constraint argument is ignored.
	 */
	public void addListener(ValidationListener aValidationListener, int aConstraint) {
		listeners.add(aValidationListener);
	}

	public void setDataSource(Object aDataSource) {
		// Other objects are ignored and the previous data source is kept.
		if (aDataSource instanceof FormDataSource)
			dataSource = (FormDataSource) aDataSource;
	}

	public void removeListener(ValidationListener aValidationListener, int aConstraint) {
		listeners.remove(aValidationListener);
	}

	public ValidationResult validate() {
		resetValidation();
		validationResult = validateFields();
		return getValidationResult();
	}

	public ValidationResult getValidationResult() {
		// Before the first validate, each call returns a new empty result that is not stored.
		return validationResult == null ? new ValidationResult() : validationResult;
	}

	/**
	 * resets all validation states.
	 */
	private void resetValidation() {
		Iterator listenerIter = listeners.iterator();

		while (listenerIter.hasNext()) {
			ValidationListener listener = (ValidationListener) listenerIter.next();
			if (listener instanceof ValidationStateHolder) {
				// reset state.
				ValidationState state = ((ValidationStateHolder) listener).getValidationState();
				// not every listener has a validation state object...
				if (state != null) {
					state.reset();
				}
			}
		}
	}

	private ValidationResult validateFields() {
		ValidationResult result = new ValidationResult();
		Iterator componentIterator = listeners.iterator();
		while (componentIterator.hasNext()) {
			ValidationListener listener = (ValidationListener) componentIterator.next();

			// Every listener must implement BehaviorAware, or this cast fails.
			int behaviorMode = ((BehaviorAware) listener).getBehavior();
			// skip fields with the behaviours 2, 3 and 1.
			if (behaviorMode == 2
					|| behaviorMode == 3
					|| behaviorMode == 1) {
				continue;
			}
			// The full mandatory scan runs once for each listener that is not skipped, so its
			// messages are recorded again each time.
			checkMandatoryFields(result);
			String fieldName = listener.getFieldName();
			if (fieldName != null || "".equals(fieldName)) {
				if (!validateField(listener, fieldName, result)) {
					// Validation stops at the first field the data source rejects, and later
					// listeners are not checked.
					break;
				}
			}
		}
		return result;
	}

	private boolean validateField(ValidationListener listener, String formRef,
			ValidationResult result) {
		boolean fine = true;
		ElementMessage valiMsg = dataSource.validate(formRef);
		if (valiMsg != null) {
			fine = false;
			String localizedMessage = MessageSource.getInstance()
					.getMessage(valiMsg.getMessageKey(), valiMsg.getArguments());
			result.getFieldMessages().put(formRef, localizedMessage);
			// The listener must implement ValidationStateHolder. Only when it has a state does it
			// get the message at level 4, get marked dirty and request focus.
			ValidationState state = ((ValidationStateHolder) listener).getValidationState();
			if (state != null) {
				state.setMessage(4, valiMsg.getMessageKey(),
						valiMsg.getArguments());
				// explicitly set dirty of wrong field.
				((DirtyAware) listener).setDirty(true);
				((JComponent) listener).requestFocusInWindow();
			}
		}
		return fine;
	}

	/**
	 * Checks all listeners for empty mandatory fields and records a localized
	 * message for each of them. Always returns true.
	 */
	private boolean checkMandatoryFields(ValidationResult result) {

		Iterator compIter = listeners.iterator();
		while (compIter.hasNext()) {
			ValidationListener listn = (ValidationListener) compIter.next();

			// Every listener must implement ValidationStateHolder, or this cast fails.
			ValidationState state = ((ValidationStateHolder) listn).getValidationState();
			if (state != null) {
				if (state.isMandatory()) {
					if (!state.hasValue()) {

						String message = "validation.mandatoryFieldEmpty";
						Object[] params = { ComponentLabels.getLabel((JComponent) listn) };
						String msg = MessageSource.getInstance()
								.getMessage(message, params);
						result.getStateMessages().put(state, msg);
					}
				}
			}
		}
		return true;
	}

}
