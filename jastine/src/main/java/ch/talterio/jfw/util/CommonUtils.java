package ch.talterio.jfw.util;

/**
 * Another name of {@link StringUtils} (used by part 004's barcode classes).
 */
public class CommonUtils extends StringUtils {

	/**
	 * The constructor is protected, not private, so that further names can extend this class.
	 */
	protected CommonUtils() {
	}
}
