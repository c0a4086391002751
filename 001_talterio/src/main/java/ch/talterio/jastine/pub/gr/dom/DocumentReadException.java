/*
 * Checked exception whose message comes from Environment.getMessage with the document name as
 * argument, keeping the cause.
 */
package ch.talterio.jastine.pub.gr.dom;

import ch.talterio.jfw.Environment;

public class DocumentReadException extends Exception {

	public DocumentReadException(String doc, Throwable cause) {
		super(Environment.getInstance().getMessage("PeruebError.SteDocumentReadError", new String[] {doc}), cause);
	}

}
