package ch.talterio.jastine.output;

import ch.talterio.jastine.barcode.BarcodeBuilder;

import java.nio.charset.StandardCharsets;

/**
 * The tax data set (SDS) of the open return for the upload container (program 002): the XML the
 * barcode builder makes of the model.
 */
public final class SdsExport {

	private static final SdsExport INSTANCE = new SdsExport();

	private SdsExport() {
	}

	public static SdsExport getInstance() {
		return INSTANCE;
	}

	/** @return the SDS XML (UTF-8) */
	public byte[] toByteArray() throws Exception {
		// The XML is built anew on every call, so it follows the model as it is at that moment.
		// Any exception of the builder passes through unchanged.
		return BarcodeBuilder.getInstance().buildXml().getBytes(StandardCharsets.UTF_8);
	}
}
