package ch.talterio.jastine.model;

/**
 * The root of the form tree a table belongs to: the tax model.
 */
public interface FormRoot extends AutosaveListener {
}
