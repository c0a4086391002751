package ch.talterio.jastine.element;

import ch.talterio.jfw.ui.DocumentChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The root of a tax model as program 002 reads it: the element tree of one tax return with its tax
 * year and its change state.
 */
public interface ElementContainer extends ContainerElement {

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
		resetCalculation();
	}

	void addDocumentListener(DocumentChangeListener listener);

	void removeDocumentListener(DocumentChangeListener listener);

	/** Writes the model's data as XML (the tax file's content). */
	void writeXml(OutputStream out) throws IOException;

	/** Reads the model's data from XML written by {@link #writeXml(OutputStream)}. */
	void readXml(InputStream in) throws IOException;
}
