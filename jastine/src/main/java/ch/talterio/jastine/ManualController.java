package ch.talterio.jastine;

/**
 * Owner of the manual window (help ManualFrame); closing the window goes through it.
 */
public interface ManualController {

	/** Closes the manual window. */
	void close();
}
