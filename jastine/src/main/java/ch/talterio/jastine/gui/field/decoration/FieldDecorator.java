package ch.talterio.jastine.gui.field.decoration;

/**
 * A form field around its text editor (the form's {@code FormField}): part 003's calculator
 * writes its result into the editor and has it taken over.
 */
public interface FieldDecorator {

	/**
	 * Callers set the text first, then refresh; refresh before setText would take over the old
	 * text.
	 */
	Editor getEditor();

	/** The field's text editor. */
	interface Editor {

		/** Sets the editor's text (the field becomes dirty). */
		void setText(String text);

		/** Takes the editor's text over into the field's data. */
		void refresh();
	}
}
