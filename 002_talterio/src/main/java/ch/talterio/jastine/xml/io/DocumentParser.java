package ch.talterio.jastine.xml.io;

import ch.talterio.jastine.xml.DocumentReader;

import org.w3c.dom.Document;

/** Parses the XML of an opened tax file (program 002). */
public class DocumentParser {

	/**
	 * Closing the context stays the caller's task.
	 */
	public Document parse(AttachmentContext context) throws Exception {
		return new DocumentReader().read(context.getInputStream());
	}
}
