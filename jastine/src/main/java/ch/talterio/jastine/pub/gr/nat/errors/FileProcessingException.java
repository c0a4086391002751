/*
 * Signals local failures around the HTTP exchange: creating or writing temp files, decrypting, or
 * parsing JSON, with QrDocumentCapture passing the original exception as the cause.
 */
package ch.talterio.jastine.pub.gr.nat.errors;

/**
 * Fehler bei der Verarbeitung von Dateien
 * 
 */
public class FileProcessingException extends DocumentCaptureException {

	public FileProcessingException() {
	}

	public FileProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileProcessingException(String message) {
		super(message);
	}

	public FileProcessingException(Throwable cause) {
		super(cause);
	}

}
