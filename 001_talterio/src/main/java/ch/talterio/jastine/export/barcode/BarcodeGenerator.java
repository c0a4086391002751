package ch.talterio.jastine.export.barcode;

import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jastine.export.ExportManager;

/** The 2D barcode of program 001: the declaration's head data (ExportManager), a line break, then the XML. */
public class BarcodeGenerator extends StandardBarcode {

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		String header = ExportManager.getInstance().getDeclarationHeader();
		// With head "H" and XML "<x/>" the payload is "H\n<x/>". Only null skips the head: an
		// empty head still puts a line break before the XML.
		super.encode(payload, header == null ? xml : header + "\n" + xml);
	}
}
