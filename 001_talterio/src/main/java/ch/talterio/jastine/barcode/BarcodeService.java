package ch.talterio.jastine.barcode;

import ch.talterio.jastine.document.DocumentProvider;
import ch.talterio.jastine.model.AutosaveListener;

/**
 * gr.nat's name of the barcode builder ({@link BarcodeBuilder}): the XML data set of a return
 * with the canton (client code), the taxpayer (subject) and the writing software (info text).
 */
public final class BarcodeService {

	private static BarcodeService instance;

	private BarcodeService() {
	}

	/**
	 * The instance is made on the first call only; synchronized so two threads calling first
	 * cannot make two instances.
	 */
	public static synchronized BarcodeService getInstance() {
		if (instance == null) {
			instance = new BarcodeService();
		}
		return instance;
	}

	/**
	 * Every setter writes straight through to the one shared builder, which ExportManager also
	 * sets, so the last call from either class wins.
	 */
	private static BarcodeBuilder builder() {
		return BarcodeBuilder.getInstance();
	}

	public void setStylesheets(String[] stylesheets) {
		builder().setStylesheets(stylesheets);
	}

	public void setDocument(AutosaveListener document, DocumentProvider provider) {
		builder().setDataSource(document, provider);
	}

	public void setCantonCode(String code) {
		builder().setClientCode(code);
	}

	public void setRegistrationNumber(String number) {
		builder().setSubject(number);
	}

	public void setSoftwareInfo(String info) {
		builder().setInfoText(info);
	}

	public void setRendererClass(Class<?> rendererClass) {
		builder().setBarcodeClass(rendererClass);
	}

	/** The XML data set of the return (the stylesheets applied). */
	public String createXml() throws Exception {
		return builder().buildXml();
	}

	/**
	 * Clears the shared builder, and with it the settings ExportManager made.
	 */
	public void reset() {
		builder().reset();
	}
}
