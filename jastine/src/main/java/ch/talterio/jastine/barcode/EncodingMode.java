package ch.talterio.jastine.barcode;

/** How the barcode payload is encoded: as it is, or compressed. */
public enum EncodingMode {
	/**
	 * StandardBarcode deflates only for COMPRESSED; DEFAULT keeps the data as it is.
	 */
	DEFAULT, COMPRESSED
}
