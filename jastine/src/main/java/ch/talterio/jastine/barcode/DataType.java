package ch.talterio.jastine.barcode;

/**
 * The kind of data a barcode message carries (header field "Datenart").
 */
public enum DataType {
	/**
	 * The only kind, and the data type every BarcodeMessage starts with.
	 */
	DEFAULT
}
