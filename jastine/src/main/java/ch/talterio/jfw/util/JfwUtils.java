package ch.talterio.jfw.util;

/**
 * Framework helpers (another name of {@link StringUtils}) plus object keys.
 */
public class JfwUtils extends StringUtils {

	protected JfwUtils() {
	}

	/** A key that is unique for the object while it lives (class name and identity hash). */
	public static String identityKey(Object o) {
		// This uses identityHashCode, not hashCode, so distinct objects that are equal still get
		// different keys.
		return o == null ? "null" : o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
	}
}
