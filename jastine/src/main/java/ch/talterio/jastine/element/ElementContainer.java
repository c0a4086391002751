package ch.talterio.jastine.element;

import ch.talterio.jfw.ui.DocumentChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The root of a tax model as program 002 reads it: the element tree of one tax return with its tax
 * year and its change state.
 */
public interface ElementContainer extends ContainerElement, ch.talterio.forms.engine.CalculatedForm {

	int getTaxYear();

	/** The value of the field with the name, searched in the whole model; null when empty. */
	Object getValue(String name);

	/** Whether the model changed since it was loaded or saved. */
	boolean hasChanged();

	void clearChanged();

	boolean isDirty();

	void setDirty(boolean dirty);

	/** Drops the calculated values, so that they are calculated anew. */
	void resetCalculation();

	/** Part 003's name of {@link #resetCalculation()}. */
	default void recalculate() {
		// Resets only; nothing is calculated by this call itself.
		resetCalculation();
	}

	void addDocumentListener(DocumentChangeListener listener);

	void removeDocumentListener(DocumentChangeListener listener);

	/** Part 003: the listener asks for a check after each update of the values. */
	default void addValidationListener(ch.talterio.jfw.ui.ValidationListener listener) {
		// The listener is registered as a document listener, so removeValidationListener or
		// removeDocumentListener takes it off again.
		addDocumentListener(listener);
	}

	default void removeValidationListener(ch.talterio.jfw.ui.ValidationListener listener) {
		removeDocumentListener(listener);
	}

	/** Part 003: the number of the declaration (its dossier number, MDT_CDossierNr), "" when none. */
	default String getDeclarationId() {
		// Uses the whole-model getValue declared here, not a child lookup; any non-null id is
		// turned into text with toString.
		Object id = getValue("MDT_CDossierNr");
		return id == null ? "" : id.toString();
	}

	/** Writes the model's data as XML (the tax file's content). */
	void writeXml(OutputStream out) throws IOException;

	/** Reads the model's data from XML written by {@link #writeXml(OutputStream)}. */
	void readXml(InputStream in) throws IOException;

	/** Part 003's name of {@link #getTaxYear()}. */
	default int getYear() {
		return getTaxYear();
	}
}
