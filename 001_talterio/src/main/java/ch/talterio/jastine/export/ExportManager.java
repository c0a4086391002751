package ch.talterio.jastine.export;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jastine.document.DocumentProvider;
import ch.talterio.jastine.model.AutosaveListener;

import java.net.URL;

/**
 * Set-up of the export of the printed and uploaded tax return (program 001): stylesheets, schema,
 * data, supplier and taxpayer go to the framework's barcode builder; the barcode's generator is
 * the builder's barcode class. The head data of the declaration (barcode) and of the manifest
 * (upload) are kept for their generators.
 */
public class ExportManager {

	/**
	 * Made when the class loads, so getInstance needs no locking.
	 */
	private static final ExportManager INSTANCE = new ExportManager();

	private String declarationHeader;
	private String manifestHeader;
	/**
	 * The upload generator is only kept here, while the barcode generator goes into the shared
	 * builder.
	 */
	private Class uploadGenerator;

	private ExportManager() {
	}

	public static ExportManager getInstance() {
		return INSTANCE;
	}

	public void setStylesheets(String[] stylesheets) {
		BarcodeBuilder.getInstance().setStylesheets(stylesheets);
	}

	/** The tax model whose data is exported, and the provider of its XML document. */
	public void setSource(AutosaveListener model, DocumentProvider provider) {
		BarcodeBuilder.getInstance().setDataSource(model, provider);
	}

	public void setSchema(URL schema) {
		BarcodeBuilder.getInstance().setSchemaUrl(schema);
	}

	/** The supplier's code ("Lieferant"), the client code of the barcode. */
	public void setSupplierId(String supplierId) {
		BarcodeBuilder.getInstance().setClientCode(supplierId);
	}

	/** The taxpayer's register number, the subject of the barcode. */
	public void setRegistrationNumber(String registrationNumber) {
		BarcodeBuilder.getInstance().setSubject(registrationNumber);
	}

	/**
	 * A null head means no head line: the generators then encode the bare XML.
	 */
	public void setDeclarationHeader(String header) {
		declarationHeader = header;
	}

	public String getDeclarationHeader() {
		return declarationHeader;
	}

	/**
	 * The same builder is also set by BarcodeService.setRendererClass; the last call wins.
	 */
	public void setBarcodeGenerator(Class generator) {
		BarcodeBuilder.getInstance().setBarcodeClass(generator);
	}

	public void setManifestHeader(String header) {
		manifestHeader = header;
	}

	public String getManifestHeader() {
		return manifestHeader;
	}

	public void setUploadGenerator(Class generator) {
		uploadGenerator = generator;
	}

	public Class getUploadGenerator() {
		return uploadGenerator;
	}

	/** Forgets the head data and generators (after a failed set-up). */
	public void reset() {
		declarationHeader = null;
		manifestHeader = null;
		uploadGenerator = null;
		// The stylesheets, source, schema and codes set earlier stay in the builder. Only the
		// barcode class goes back to StandardBarcode.
		BarcodeBuilder.getInstance().setBarcodeClass(StandardBarcode.class);
	}
}
