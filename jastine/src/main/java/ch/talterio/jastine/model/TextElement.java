package ch.talterio.jastine.model;

/**
 * Model type of the tax model (see its implementations in 006 model).
 */
public interface TextElement {
}
