package ch.talterio.jastine.model;

/**
 * An element with children of its own (a row seen as node of the tree).
 */
public interface LeafNode extends ModelNode {
}
