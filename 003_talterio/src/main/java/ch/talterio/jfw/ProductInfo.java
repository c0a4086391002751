package ch.talterio.jfw;

/**
 * The running product (only part 003 uses this name): {@link #CURRENT} gives its name.
 */
public class ProductInfo {

	public static final ProductInfo CURRENT = new ProductInfo();

	public String getName() {
		// Before the application is set, the name is "".
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getProductName();
	}
}
