package ch.talterio.jfw.form;

/**
 * Validates the fields of a form against their data source.
 */
public interface ValidationController {

	/**
	 * pageNumber is the form page the component is registered under.
	 */
	void addComponent(FormComponent component, int pageNumber);

	void removeComponent(FormComponent component, int pageNumber);

	void setBindingSource(Object bindingSource);

	ValidationResult validate();

	ValidationResult getValidationResult();

	int getIntValue(String fieldName);

	boolean hasValue(String fieldName);

	Object getFormatAttribute(String fieldName, String attribute);
}
