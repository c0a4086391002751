package ch.talterio.jastine.barcode;

/** The client code and the name of the software that made a barcode. */
public class ClientInfo {

	/**
	 * Fixed at construction; neither value is checked for null.
	 */
	private final String code;
	private final String name;

	public ClientInfo(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
