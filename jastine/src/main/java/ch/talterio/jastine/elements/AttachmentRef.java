package ch.talterio.jastine.elements;

import ch.talterio.jastine.element.ContainerElement;

/**
 * A reference to a row of a table of the tax model (program 002's importer: the row data is
 * written into); every {@link TableRow} is one.
 */
public interface AttachmentRef extends ContainerElement {
}
