package ch.talterio.jfw.state;

/**
 * Told when the data becomes dirty (changed since the last save).
 */
public interface DirtyListener {

	/**
	 * Called when data changes after a save; onClean() ends that state.
	 */
	void onDirty();

	/** The data was saved (nothing to save any more). */
	void onClean();
}
