package ch.talterio.jastine.pub.document;

/**
 * An entry of a recent-files list whose tax return may be completed (then shown locked).
 */
public interface LockableEntry {

	/**
	 * True when the entry's tax return is completed and the entry is shown locked.
	 */
	boolean isCompleted();
}
