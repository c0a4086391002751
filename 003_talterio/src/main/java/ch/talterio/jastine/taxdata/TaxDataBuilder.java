package ch.talterio.jastine.taxdata;

import ch.talterio.jastine.barcode.BarcodeBuilder;

import java.nio.charset.StandardCharsets;

/**
 * The tax data of the open tax return as it is transmitted: the declaration's XML as the barcode
 * set-up (Start.configureBarcodes) builds it, in UTF-8.
 */
public class TaxDataBuilder {

	private TaxDataBuilder() {
	}

	public static TaxDataBuilder getBuilder() {
		return new TaxDataBuilder();
	}

	/** @throws IllegalStateException when the XML cannot be built */
	public byte[] build() {
		try {
			return BarcodeBuilder.getInstance().buildXml().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Steuerdaten nicht erstellt", e);
		}
	}
}
