package ch.talterio.jfw.ui;

/**
 * Told by the form data when its values should be checked again and when a check is done.
 */
public interface ValidationListener {

	void validationRequested();

	void validationCompleted();
}
