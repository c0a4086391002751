/*
 * Turns barcode XML into payload bytes by encoding the text in ISO-8859-1, never compressing,
 * whatever the payload's encoding mode.
 */
package ch.talterio.jastine.barcode.simple;

import ch.talterio.jastine.barcode.BarcodeEncoder;
import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;

import java.io.UnsupportedEncodingException;

/** The simple barcode: the XML text as it is, in ISO-8859-1. */
public class SimpleBarcode implements BarcodeEncoder {

	@Override
	public String getEncoding() {
		return "ISO-8859-1";
	}

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		try {
			// Characters outside ISO-8859-1 become replacement bytes, because String.getBytes does
			// not fail on unmappable characters.
			payload.setBinaryData(xml.getBytes(getEncoding()));
		} catch (UnsupportedEncodingException e) {
			throw new BarcodeRegistrationException("Encoding not supported", e);
		}
	}
}
