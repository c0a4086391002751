package ch.talterio.jfw.util;

/**
 * Another name of the framework helpers {@link ch.talterio.jfw.util.StringUtils}.
 */
public class Utils extends ch.talterio.jfw.util.StringUtils {

	protected Utils() {
	}

	/** Prepares the helpers (nothing to set up: all are stateless). */
	public static void initialize() {
	}
}
