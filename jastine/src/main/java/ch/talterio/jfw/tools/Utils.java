package ch.talterio.jfw.tools;

/**
 * Another name of the framework helpers {@link ch.talterio.jfw.util.StringUtils}.
 */
public class Utils extends ch.talterio.jfw.util.StringUtils {

	/**
	 * Protected, so outside this package only subclasses can create it.
	 */
	protected Utils() {
	}

	/** Part 003: readies the helpers for the calling (worker) thread; they need no set-up of their own. */
	public static void initialize() {
	}

	/** Part 003: whether a form instance of the open tax return with the (element) path has the flag. */
	public static boolean hasFlag(String path, int flag) {
		// Scans every form instance. Paths compare exactly, and a null path never matches.
		for (java.util.Iterator i = ch.talterio.jastine.TaxManager.getInstance().getTaxModelData().getAllInstances(); i.hasNext();) {
			ch.talterio.jastine.model.FormInstance instance = (ch.talterio.jastine.model.FormInstance) i.next();
			if (path != null && path.equals(instance.getPath()) && instance.hasFlags(flag)) {
				return true;
			}
		}
		return false;
	}
}
