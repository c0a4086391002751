package ch.talterio.jfw;

/**
 * A part that must finish its work (e.g. a last autosave) before the application ends; registered
 * with {@link JfwApplication#registerTerminable(Terminable, int)}.
 */
public interface Terminable {

	/** Ends the work; returns false if it could not be finished. */
	boolean terminate();
}
