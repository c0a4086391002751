package ch.talterio.jastine.barcode;

import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.TaxModelDocumentWriter;

import java.net.URL;

/**
 * Set-up of the barcodes of the printed tax return (programs 002 and 003): stylesheets, schema and
 * the model's document go to the framework's barcode builder; the 2D barcode's renderer is the
 * builder's barcode class. The head data of the 2D barcode and of the QR code are kept for their
 * renderers; 002 names them secondary and primary data, each with its encoder class.
 */
public class BarcodeGenerator {

	/**
	 * Created eagerly with the class; there is only one generator.
	 */
	private static final BarcodeGenerator INSTANCE = new BarcodeGenerator();

	private String barcodeHeader;
	private String qrCodeHeader;
	private Class qrCodeRenderer;
	private Class primaryEncoder;
	private Class secondaryEncoder;

	private BarcodeGenerator() {
	}

	public static BarcodeGenerator getInstance() {
		return INSTANCE;
	}

	public void setStylesheets(String[] stylesheets) {
		// The stylesheets and schema are kept by the BarcodeBuilder, not here, so reset() does not
		// clear them.
		BarcodeBuilder.getInstance().setStylesheets(stylesheets);
	}

	public void setSchema(URL schema) {
		BarcodeBuilder.getInstance().setSchemaUrl(schema);
	}

	/** Adds the form data's XML to the barcode's data. */
	public void setFormData(ElementContainer formData) throws PersistenceException {
		// A model that is an AutosaveListener becomes the builder's data source, and no document
		// is added for it.
		if (formData instanceof ch.talterio.jastine.model.AutosaveListener) {
			// the tax model is the barcode's data source (its saved XML, see SaveContext)
			BarcodeBuilder.getInstance().setDataSource((ch.talterio.jastine.model.AutosaveListener) formData);
			return;
		}
		// Any other container has its document written once now, with a new
		// TaxModelDocumentWriter.
		BarcodeBuilder.getInstance().addDocument(new TaxModelDocumentWriter().createDocument(formData));
	}

	/** Adds the model's XML (as the writer makes it) to the barcode's data. */
	public void setDocument(ElementContainer model, final TaxModelDocumentWriter writer) throws PersistenceException {
		// The model must be an AutosaveListener, or the cast throws ClassCastException.
		BarcodeBuilder.getInstance().setDataSource((ch.talterio.jastine.model.AutosaveListener) model,
				new ch.talterio.jastine.document.DocumentProvider() {
					public org.w3c.dom.Document createDocument(ch.talterio.jastine.model.AutosaveListener taxModel)
							throws ch.talterio.jastine.document.TaxException {
						try {
							// The writer runs only when the builder calls the provider, so the
							// document reflects the model at that time.
							return writer.createDocument((ElementContainer) taxModel);
						} catch (PersistenceException e) {
							// The provider may throw only TaxException, so the
							// PersistenceException is wrapped as its cause.
							throw new ch.talterio.jastine.document.TaxException("Cannot create the document of the tax model", e);
						}
					}
				});
	}

	public void setBarcodeHeader(String header) {
		barcodeHeader = header;
	}

	public String getBarcodeHeader() {
		return barcodeHeader;
	}

	public void setBarcodeRenderer(Class renderer) {
		// The 2D barcode's renderer goes to the builder, while the QR code's renderer stays in
		// this generator.
		BarcodeBuilder.getInstance().setBarcodeClass(renderer);
	}

	public void setQrCodeHeader(String header) {
		qrCodeHeader = header;
	}

	public String getQrCodeHeader() {
		return qrCodeHeader;
	}

	public void setQrCodeRenderer(Class renderer) {
		qrCodeRenderer = renderer;
	}

	public Class getQrCodeRenderer() {
		return qrCodeRenderer;
	}

	public void setPrimaryData(String data) {
		// Primary data is the QR code's head data.
		setQrCodeHeader(data);
	}

	public void setPrimaryEncoder(Class encoder) {
		primaryEncoder = encoder;
	}

	public void setSecondaryData(String data) {
		// Secondary data is the 2D barcode's head data.
		setBarcodeHeader(data);
	}

	public void setSecondaryEncoder(Class encoder) {
		secondaryEncoder = encoder;
	}

	/** Forgets the head data, renderers and encoders (after a failed set-up). */
	public void reset() {
		barcodeHeader = null;
		qrCodeHeader = null;
		qrCodeRenderer = null;
		primaryEncoder = null;
		secondaryEncoder = null;
		// The builder gets StandardBarcode back rather than null, so it still has a renderer after
		// a reset.
		BarcodeBuilder.getInstance().setBarcodeClass(ch.talterio.jastine.barcode.standard.StandardBarcode.class);
	}
}
