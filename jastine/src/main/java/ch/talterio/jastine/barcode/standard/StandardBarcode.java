/*
 * Turns barcode XML into payload bytes: UTF-8 text, deflated in zlib format when the payload's
 * mode is COMPRESSED, otherwise stored as it is.
 */
package ch.talterio.jastine.barcode.standard;

import ch.talterio.jastine.barcode.BarcodeEncoder;
import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;
import ch.talterio.jastine.barcode.EncodingMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DeflaterOutputStream;

/**
 * The standard barcode: the XML in UTF-8, deflated when the payload's encoding mode is
 * COMPRESSED.
 */
public class StandardBarcode implements BarcodeEncoder {

	@Override
	public String getEncoding() {
		return "UTF-8";
	}

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		try {
			byte[] data = xml.getBytes(getEncoding());
			// Any other mode, a null one included, leaves the UTF-8 bytes uncompressed.
			if (payload.getEncodingMode() == EncodingMode.COMPRESSED) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DeflaterOutputStream out = new DeflaterOutputStream(bos);
				out.write(data);
				// Closing finishes the deflater and writes the last compressed block and the
				// checksum; reading bos before this would give cut-off data.
				out.close();
				data = bos.toByteArray();
			}
			payload.setBinaryData(data);
		} catch (UnsupportedEncodingException e) {
			throw new BarcodeRegistrationException("Encoding not supported", e);
		} catch (IOException e) {
			throw new BarcodeRegistrationException("Cannot compress barcode data", e);
		}
	}
}
