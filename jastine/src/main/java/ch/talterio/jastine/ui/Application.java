package ch.talterio.jastine.ui;

import ch.talterio.jastine.data.DocumentInstance;

/** A sub-application (form module) with the attachment presets of its documents (part 003). */
public interface Application {

	/** The attachment type it presets, -1 for none. */
	int getPresetAttachmentType();

	/** The field whose text presets an attachment's name, or null. */
	String getPresetFileNameField();

	/**
	 * The document whose attachments the type and name presets above apply to.
	 */
	DocumentInstance getDocumentInstance();
}
