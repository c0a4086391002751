package ch.talterio.jastine.core.context;

/**
 * An attachment the open tax return already holds (by name).
 */
public interface ExistingItem {

	/**
	 * The record gives the attachment's file name.
	 */
	String getName();
}
