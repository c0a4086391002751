package ch.talterio.jastine.barcode;

import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.TaxModelDocumentWriter;

import java.net.URL;

/**
 * Set-up of the barcode of the printed tax return (program 002): stylesheets, schema and the
 * model's document go to the framework's barcode builder; the head data of the primary and the
 * secondary barcode are kept with the encoder class of each.
 */
public class BarcodeGenerator {

	private static final BarcodeGenerator INSTANCE = new BarcodeGenerator();

	private String primaryData;
	private Class primaryEncoder;
	private String secondaryData;
	private Class secondaryEncoder;

	private BarcodeGenerator() {
	}

	public static BarcodeGenerator getInstance() {
		return INSTANCE;
	}

	public void setStylesheets(String[] stylesheets) {
		BarcodeBuilder.getInstance().setStylesheets(stylesheets);
	}

	public void setSchema(URL schema) {
		BarcodeBuilder.getInstance().setSchemaUrl(schema);
	}

	/** Adds the model's XML (as the writer makes it) to the barcode's data. */
	public void setDocument(ElementContainer model, final TaxModelDocumentWriter writer) throws PersistenceException {
		BarcodeBuilder.getInstance().setDataSource((ch.talterio.jastine.model.AutosaveListener) model,
				new ch.talterio.jastine.document.DocumentProvider() {
					public org.w3c.dom.Document createDocument(ch.talterio.jastine.model.AutosaveListener taxModel)
							throws ch.talterio.jastine.document.TaxException {
						try {
							return writer.createDocument((ElementContainer) taxModel);
						} catch (PersistenceException e) {
							throw new ch.talterio.jastine.document.TaxException("Cannot create the document of the tax model", e);
						}
					}
				});
	}

	public void setPrimaryData(String data) {
		primaryData = data;
	}

	public void setPrimaryEncoder(Class encoder) {
		primaryEncoder = encoder;
	}

	public void setSecondaryData(String data) {
		secondaryData = data;
	}

	public void setSecondaryEncoder(Class encoder) {
		secondaryEncoder = encoder;
	}

	/** Forgets the head data and encoders (after a failed set-up). */
	public void reset() {
		primaryData = null;
		primaryEncoder = null;
		secondaryData = null;
		secondaryEncoder = null;
	}
}
