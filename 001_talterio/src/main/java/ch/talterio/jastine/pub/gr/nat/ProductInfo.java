package ch.talterio.jastine.pub.gr.nat;

/**
 * Product facts handed to the framework at start.
 */
public final class ProductInfo {

	/** The program's configuration file (product name, year, version, update server). */
	public static final String CONFIGURATION = ProductConstants.CONFIG_FILE_NAME;

	/**
	 * No instances; the constant only forwards ProductConstants' file name.
	 */
	private ProductInfo() {
	}
}
