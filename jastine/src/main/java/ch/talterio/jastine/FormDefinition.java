package ch.talterio.jastine;

/**
 * The definition of a form of the tax model (program 002's view): its code (HA, SB ...), title
 * and number of pages.
 */
public interface FormDefinition {

	String getCode();

	String getTitle();

	int getPageCount();

	/** The head data of the definition (code, title): the definition itself. */
	default FormDefinition getHeader() {
		// The header is always the definition itself, so it carries the same code and title.
		return this;
	}

	/** Part 003: the form's name in navigation targets (its code). */
	default String getName() {
		// Unless overridden, the name is the code.
		return getCode();
	}
}
