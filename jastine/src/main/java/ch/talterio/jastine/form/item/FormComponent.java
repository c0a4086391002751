package ch.talterio.jastine.form.item;

/** A component placed in a form field: the field reads the value the user entered from it. */
public interface FormComponent {

	/** The value the component holds, as it is written into the field's data element. */
	Object getFormValue();
}
