package ch.talterio.jastine.print.qr;

import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jastine.barcode.BarcodeGenerator;

/** The QR code of program 003: its head data (BarcodeGenerator), a line break, then the XML. */
public class QrCodeRenderer extends StandardBarcode {

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		// Works as BarcodeRenderer does, but with the QR code header; a null header leaves the XML
		// alone.
		String header = BarcodeGenerator.getInstance().getQrCodeHeader();
		super.encode(payload, header == null ? xml : header + "\n" + xml);
	}
}
