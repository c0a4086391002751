package ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog;

import java.io.File;

/**
 * An attachment (a local file under a name) an attachment source lists or receives.
 */
public class Attachment {

	/**
	 * Both fields are fixed at construction; either may be null, since nothing here checks them.
	 */
	private final String name;
	private final File file;

	public Attachment(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
