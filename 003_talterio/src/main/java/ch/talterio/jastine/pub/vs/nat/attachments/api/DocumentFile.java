/*
 * Pairs a file on disk with the ImportDocument it was downloaded for; both are fixed at
 * construction and only read afterwards.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.api;

import java.io.File;

/**
 * The local copy of a downloaded document.
 */
public class DocumentFile {

	private final File file;
	private final ImportDocument document;

	public DocumentFile(File file, ImportDocument document) {
		this.file = file;
		this.document = document;
	}

	public File getFile() {
		return file;
	}

	public ImportDocument getDocument() {
		return document;
	}
}
