package ch.talterio.taxmodel.barcode;

/**
 * Anchor of the barcode resources (stylesheets and schema), looked up with getResource on this
 * class.
 */
public final class BarcodeResources {
	/**
	 * Never instantiated; only the class serves for getResource lookups.
	 */
	private BarcodeResources() {
	}
}
