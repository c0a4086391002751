package ch.talterio.jfw.util;

/**
 * Another name of the framework helpers {@link StringUtils}.
 */
public class Flags extends StringUtils {

	/**
	 * The constructor is protected, not private, so that this class can be extended in turn.
	 */
	protected Flags() {
	}
}
