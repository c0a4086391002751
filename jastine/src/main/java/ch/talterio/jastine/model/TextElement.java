package ch.talterio.jastine.model;

/**
 * Model type of the tax model: a text (006 model TextField and its subclasses).
 */
public interface TextElement {
}
