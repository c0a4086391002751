package ch.talterio.jfw.form;

/**
 * A component of a form that shows the value of a named field.
 */
public interface FormComponent {

	String getFieldName();
}
