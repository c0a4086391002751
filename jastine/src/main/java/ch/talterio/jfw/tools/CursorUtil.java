package ch.talterio.jfw.tools;

/**
 * {@link Tools} under the name part 003 uses for the wait cursor.
 */
public class CursorUtil extends Tools {

	/**
	 * Protected, so outside this package only subclasses can create it.
	 */
	protected CursorUtil() {
	}
}
