package ch.talterio.jastine.print;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.TaxModelDocumentWriter;

import java.net.URL;

/**
 * Set-up of the barcodes of the printed tax return (program 003): stylesheets, schema and the form
 * data go to the framework's barcode builder; the 2D barcode's renderer is the builder's barcode
 * class. The head data of the 2D barcode and of the QR code are kept for their renderers.
 */
public class BarcodeGenerator {

	private static final BarcodeGenerator INSTANCE = new BarcodeGenerator();

	private String barcodeHeader;
	private String qrCodeHeader;
	private Class qrCodeRenderer;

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

	/** Adds the form data's XML to the barcode's data. */
	public void setFormData(ElementContainer formData) throws PersistenceException {
		if (formData instanceof ch.talterio.jastine.model.AutosaveListener) {
			// the tax model is the barcode's data source (its saved XML, see SaveContext)
			BarcodeBuilder.getInstance().setDataSource((ch.talterio.jastine.model.AutosaveListener) formData);
			return;
		}
		BarcodeBuilder.getInstance().addDocument(new TaxModelDocumentWriter().createDocument(formData));
	}

	public void setBarcodeHeader(String header) {
		barcodeHeader = header;
	}

	public String getBarcodeHeader() {
		return barcodeHeader;
	}

	public void setBarcodeRenderer(Class renderer) {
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

	/** Forgets the head data and renderers (after a failed set-up). */
	public void reset() {
		barcodeHeader = null;
		qrCodeHeader = null;
		qrCodeRenderer = null;
		BarcodeBuilder.getInstance().setBarcodeClass(ch.talterio.jastine.barcode.standard.StandardBarcode.class);
	}
}
