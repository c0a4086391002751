package ch.talterio.jastine.persistence;

import org.w3c.dom.Document;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jfw.Version;

/**
 * Writes a tax model to an Xml document and reads it back; tells from a document's header (canton,
 * program type, tax year, version) whether it fits a model (see AbstractTaxModelSerializer). It is
 * the format a file persistence loads its documents in (a program's serializer reads last year's
 * returns into this year's model).
 */
public interface TaxModelSerializer extends Format {

	Document serialize(AutosaveListener taxModel) throws SerializationException;

	/**
	 * Reads the document into the given model, which the caller supplies.
	 */
	void deserialize(Document document, AutosaveListener taxModel) throws SerializationException;

	/** The version of this serializer's document format. */
	Version getVersion();

	String readCanton(Document document) throws SerializationException;

	int readProgramType(Document document) throws SerializationException;

	/**
	 * DefaultFileSaver.load calls deserialize when this differs from the model's tax year;
	 * otherwise the model reads the Xml itself.
	 */
	int readTaxYear(Document document) throws SerializationException;

	Version readVersion(Document document) throws SerializationException;

	/**
	 * Header checks against the model: previous year, current year, or canton and type alone.
	 */
	boolean matchesPreviousYear(Document document, AutosaveListener taxModel) throws SerializationException;

	boolean matchesCurrentYear(Document document, AutosaveListener taxModel) throws SerializationException;

	boolean matchesCantonAndType(Document document, AutosaveListener taxModel) throws SerializationException;
}
