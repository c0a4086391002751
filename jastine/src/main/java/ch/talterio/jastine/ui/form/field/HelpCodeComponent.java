package ch.talterio.jastine.ui.form.field;

/**
 * A field component (or the panel around it) that names the help code of the field: the F1 help
 * (guide) opens at the page mapped to that code.
 */
public interface HelpCodeComponent {

	/** The help code of the field, or null. */
	String getHelpCode();
}
