package ch.talterio.jastine.pub.gr.importer.data;

/** A client file that cannot be read for the import (program 002). */
public class ImportExportException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message names the file; the cause keeps the failure behind it.
	 */
	public ImportExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
