package ch.talterio.jfw.tools;

/**
 * Another name of the framework helpers {@link ch.talterio.jfw.util.StringUtils}.
 */
public class Utils extends ch.talterio.jfw.util.StringUtils {

	protected Utils() {
	}
}
