package ch.talterio.info.software;

/**
 * The software that writes a barcode/XML data set: maker, canton, tax period, kind, version,
 * product and interface version; {@link #build()} gives it as the info text of the data set.
 */
public class SoftwareInfo {

	/** Where the software runs. */
	public enum Kind {
		DESKTOP, SERVER, WEB
	}

	private final String maker;
	private final String canton;
	private final int taxPeriod;
	private final Kind kind;
	private final String version;
	private final String product;
	private final String interfaceVersion;

	public SoftwareInfo(String maker, String canton, int taxPeriod, Kind kind, String version, String product,
			String interfaceVersion) {
		this.maker = maker;
		this.canton = canton;
		this.taxPeriod = taxPeriod;
		this.kind = kind;
		this.version = version;
		this.product = product;
		this.interfaceVersion = interfaceVersion;
	}

	/** e.g. "Example Software Corp;GR;2021;DESKTOP;1.0.3;SofTaxNat;1.0" */
	public String build() {
		return maker + ";" + canton + ";" + taxPeriod + ";" + kind + ";" + version + ";" + product + ";" + interfaceVersion;
	}
}
