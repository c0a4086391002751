package ch.talterio.jastine.common.viewer;

/**
 * Steps through the attachments of a list (the attachment panel) for a viewer: the current one, the next
 * and the previous.
 */
public interface AttachmentNavigator {

	AttachmentEntry currentEntry();

	boolean canSelectNext();

	/**
	 * Moves the selection forward and returns the new current entry.
	 */
	AttachmentEntry selectNextAndGet();

	boolean canSelectPrevious();

	AttachmentEntry selectPreviousAndGet();
}
