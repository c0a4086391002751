package ch.talterio.jastine.model;

/** An error of the tax model or of data kept with it (part 003's attachment handling). */
public class ModelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the cause keeps the original failure.
	 */
	public ModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
