package ch.talterio.jastine.barcode.schema;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;
import ch.talterio.jastine.barcode.standard.StandardBarcode;

import java.net.URL;

/**
 * A barcode whose XML must match a schema: encodes like the standard barcode after checking the
 * XML against the schema set by BarcodeBuilder.
 */
public class SchemaBarcodeEncoder extends StandardBarcode {

	private URL schemaUrl;

	public void setSchemaUrl(URL schemaUrl) {
		this.schemaUrl = schemaUrl;
	}

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		// Validation comes before encoding, so XML that does not match leaves the payload's binary
		// data unchanged.
		if (!BarcodeBuilder.validateXml(xml, schemaUrl, false)) {
			throw new BarcodeRegistrationException("Barcode does not match its schema " + schemaUrl);
		}
		super.encode(payload, xml);
	}
}
