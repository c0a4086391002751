package ch.talterio.jfw.ui;

/**
 * Told by the form data when its values should be checked again and when a check is done. As a
 * {@link DocumentChangeListener} of the form data, a finished update of its values asks for a check.
 */
public interface ValidationListener extends DocumentChangeListener {

	void validationRequested();

	void validationCompleted();

	@Override
	default void onStartUpdatingSubtree() {
	}

	@Override
	default void onFinishedUpdatingSubtree() {
		// Every finished update asks for a new check; the start of one is ignored.
		validationRequested();
	}
}
