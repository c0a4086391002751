package ch.talterio.jfw.ui;

/** The container of an editor component: commits the editor's input and hears its focus changes. */
public interface EditorContainer {

	/** Writes the editor's input through; false when it is refused. */
	boolean tryCommit();

	/**
	 * Called when the editor gains focus and when it loses focus.
	 */
	void onFocusGained();

	void onFocusLost();
}
