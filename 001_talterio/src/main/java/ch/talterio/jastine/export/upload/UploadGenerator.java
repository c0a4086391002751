package ch.talterio.jastine.export.upload;

import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.BarcodeRegistrationException;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jastine.export.ExportManager;

/** The upload data of program 001: the manifest's head data (ExportManager), a line break, then the XML. */
public class UploadGenerator extends StandardBarcode {

	@Override
	public void encode(BarcodePayload payload, String xml) throws BarcodeRegistrationException {
		String header = ExportManager.getInstance().getManifestHeader();
		// Same rule as the barcode: only null skips the head, so an empty head still leaves a
		// leading line break.
		super.encode(payload, header == null ? xml : header + "\n" + xml);
	}
}
