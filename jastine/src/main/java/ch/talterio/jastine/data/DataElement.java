package ch.talterio.jastine.data;

import ch.talterio.jastine.element.ContainerElement;

/**
 * An element of the form data as the attachment dialog of part 003 reads it: the attachment type
 * and the field holding a file name that the element (or one above it) presets for an attachment.
 */
public interface DataElement {

	/** The preset attachment type, -1 for none. */
	int getAttachmentType();

	/** The name of the field whose text presets the attachment's name, or null. */
	String getFileNameField();

	DataElement getParent();

	ContainerElement getField(String name);
}
