/*
 * Common base for the capture errors, so fetchQrImage can catch every subtype with one clause; the
 * message and cause constructors forward them to JfwException.
 */
package ch.talterio.jastine.pub.gr.nat.errors;

import ch.talterio.jfw.error.JfwException;

/**
 * Allgemeine Exception für Document-Capture
 *
 */
public class DocumentCaptureException extends JfwException {

	public DocumentCaptureException() {
	}

	public DocumentCaptureException(String message, Throwable cause) {
		super(message, cause);
	}

	public DocumentCaptureException(String message) {
		super(message);
	}

	public DocumentCaptureException(Throwable cause) {
		super(cause);
	}

}
