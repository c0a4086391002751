package ch.talterio.jfw.tools;

/**
 * Another name of the framework helpers {@link ch.talterio.jfw.util.StringUtils}.
 */
public class Tools extends ch.talterio.jfw.util.StringUtils {

	/**
	 * Protected: outside this package it is only extended. CursorUtil, StringTools, UiTools and
	 * Utilities extend it.
	 */
	protected Tools() {
	}
}
