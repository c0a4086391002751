package ch.talterio.jastine.barcode.encoder;

import java.nio.charset.StandardCharsets;

/**
 * Encodes barcode data given as XML: its UTF-8 bytes.
 */
public class XmlBarcodeEncoder {

	public byte[] encode(String data) {
		// UTF-8 keeps every character; null data throws NullPointerException.
		return data.getBytes(StandardCharsets.UTF_8);
	}
}
