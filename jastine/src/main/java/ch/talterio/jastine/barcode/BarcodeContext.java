package ch.talterio.jastine.barcode;

/** The tax model and the reading system a barcode is made for. */
public class BarcodeContext {

	private final String taxModelName;
	private final String system;

	/**
	 * Both values are kept as given; null is not checked.
	 */
	public BarcodeContext(String taxModelName, String system) {
		this.taxModelName = taxModelName;
		this.system = system;
	}

	public String getTaxModelName() {
		return taxModelName;
	}

	public String getSystem() {
		return system;
	}
}
