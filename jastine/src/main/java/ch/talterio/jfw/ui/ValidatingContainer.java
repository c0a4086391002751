package ch.talterio.jfw.ui;

/** The container of a validating editor: validates the chain of editors and tracks their dirty state. */
public interface ValidatingContainer {

	/** Validates the editor's input with its container; false when it is refused. */
	boolean validateChain();

	/**
	 * Called when the user edits an editor, so the container becomes dirty.
	 */
	void propagateDirty();

	void propagateClean();
}
