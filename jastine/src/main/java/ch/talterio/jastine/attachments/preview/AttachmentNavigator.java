/*
 * Defines how JstAttachmentsFrame reads the current attachment and steps to the previous or next
 * one.
 */
package ch.talterio.jastine.attachments.preview;

/*
 * Used for navigating the Attachments in JstAttachmentsFrame
 */
public interface AttachmentNavigator {

	public AttachmentPresentable getPresentable();
	
	public boolean hasNextAttachment();
	
	public AttachmentPresentable nextAttachment();

	public boolean hasPreviousAttachment();
	
	public AttachmentPresentable previousAttachment();
	
}
