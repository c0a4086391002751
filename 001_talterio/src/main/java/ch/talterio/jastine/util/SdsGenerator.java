package ch.talterio.jastine.util;

import java.nio.charset.StandardCharsets;

import ch.talterio.jastine.barcode.BarcodeBuilder;

/**
 * Writes the tax data set (SDS) of the open return: the XML the barcode builder makes of the model
 * with the stylesheets the program set (Start.initXmlTransformer).
 */
public final class SdsGenerator {

	private static SdsGenerator instance;

	private SdsGenerator() {
	}

	/**
	 * Created on first call; the object keeps no state between calls.
	 */
	public static synchronized SdsGenerator getInstance() {
		if (instance == null) {
			instance = new SdsGenerator();
		}
		return instance;
	}

	/** @return the SDS XML (UTF-8) */
	public byte[] generate() throws Exception {
		// Encoded as UTF-8 whatever the platform default is; any encoding declaration in the XML
		// has to agree.
		return BarcodeBuilder.getInstance().buildXml().getBytes(StandardCharsets.UTF_8);
	}
}
