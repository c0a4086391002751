package ch.talterio.jfw.tools;

/**
 * {@link Tools} under the name part 003 uses.
 */
public class Utilities extends Tools {

	/**
	 * Protected, so outside this package only subclasses can create it.
	 */
	protected Utilities() {
	}

	/** Number of characters of a text; null counts as 0. */
	public static int length(String text) {
		return text == null ? 0 : text.length();
	}
}
