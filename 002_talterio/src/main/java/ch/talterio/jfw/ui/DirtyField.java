package ch.talterio.jfw.ui;

/** An input whose content was changed by the user since it was loaded (program 002). */
public interface DirtyField {

	/**
	 * True once the user changed the content since loading.
	 */
	boolean isDirty();

	void setDirty(boolean dirty);
}
