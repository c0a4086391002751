package ch.talterio.jfw.event;

/**
 * Told when the data becomes dirty (changed since the last save) and when a save made it clean
 * again.
 */
public interface DirtyListener extends ch.talterio.jfw.state.DirtyListener {

	void markDirty();

	void markClean();

	/** The data became dirty. */
	@Override
	default void onDirty() {
		// Implementors write only markDirty and markClean; the state interface's callbacks are
		// routed to them.
		markDirty();
	}

	/** The data was saved. */
	@Override
	default void onClean() {
		markClean();
	}
}
