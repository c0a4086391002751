package ch.talterio.jfw.gui;

/** A component that knows whether the user changed its value since it was last saved. */
public interface DirtyComponent {

	/**
	 * Set to false once the value is saved, so isDirty reports false again.
	 */
	void setDirty(boolean dirty);

	boolean isDirty();
}
