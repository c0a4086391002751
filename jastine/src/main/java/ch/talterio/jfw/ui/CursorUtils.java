package ch.talterio.jfw.ui;

/** Another name of the framework helpers (program 002 sets the wait cursor through it). */
public class CursorUtils extends ch.talterio.jfw.util.StringUtils {

	/**
	 * Protected, so outside this package only subclasses can create it.
	 */
	protected CursorUtils() {
	}
}
