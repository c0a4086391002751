package ch.talterio.jfw.state;

/**
 * Told when the data becomes dirty (changed since the last save).
 */
public interface DirtyListener {

	void onDirty();
}
