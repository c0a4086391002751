package ch.talterio.jfw.util;

/** Small number helpers. */
public final class MathUtils {

	private MathUtils() {
	}

	/** -1, 0 or 1 after the sign of the value. */
	public static int signum(int value) {
		// A negative value gives -1, zero gives 0 and a positive value gives 1.
		return Integer.signum(value);
	}
}
