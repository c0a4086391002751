package ch.talterio.doc.fields;

import ch.talterio.jfw.Translator;

/** A field of the tax model whose (preset) text depends on the language the form is printed in. */
public interface LocalizedField {

	/** Sets the field's text in the translator's language. */
	void localize(Translator translator);
}
