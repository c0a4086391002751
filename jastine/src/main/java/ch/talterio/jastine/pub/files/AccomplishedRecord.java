package ch.talterio.jastine.pub.files;

/**
 * A file record that knows whether its tax return was completed.
 */
public interface AccomplishedRecord {

	/**
	 * True when the record's tax return was completed.
	 */
	boolean getAccomplished();
}
