package ch.talterio.jastine.model;

/**
 * An element that is the cell of a table row (its parent is the {@link Row}).
 */
public interface CellValue extends ModelNode {
}
