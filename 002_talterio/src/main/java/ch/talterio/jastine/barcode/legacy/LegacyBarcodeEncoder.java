package ch.talterio.jastine.barcode.legacy;

import java.nio.charset.StandardCharsets;

/**
 * Encodes barcode data in the older format: its ISO-8859-1 bytes.
 */
public class LegacyBarcodeEncoder {

	public byte[] encode(String data) {
		// String.getBytes turns characters outside ISO-8859-1 into '?'.
		return data.getBytes(StandardCharsets.ISO_8859_1);
	}
}
