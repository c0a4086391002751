package ch.talterio.jfw.form;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The messages of a form validation: per field name, and per field status (empty mandatory fields).
 */
public class ValidationResult {

	/**
	 * Linked maps keep messages in the order added. The getters return these maps themselves, so
	 * callers fill them directly.
	 */
	private final Map fieldErrors = new LinkedHashMap();
	private final Map statusErrors = new LinkedHashMap();

	public Map getFieldErrors() {
		return fieldErrors;
	}

	public Map getStatusErrors() {
		return statusErrors;
	}
}
