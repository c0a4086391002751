package ch.talterio.jastine.pub.gr.jur.attachments.images;

/**
 * Anchor of the attachment images: the resource loader looks for them in this class's package.
 */
public final class AttachmentImageAnchor {
	/**
	 * No instances are made; the class serves only as a package anchor.
	 */
	private AttachmentImageAnchor() {
	}
}
