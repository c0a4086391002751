package ch.talterio.jastine.model;

/**
 * Model type of the tax model (see its implementations in 006 model).
 */
public interface DialogDefinition {

	/** Name of the dialog (null: the alias names no dialog). */
	String getName();
}
