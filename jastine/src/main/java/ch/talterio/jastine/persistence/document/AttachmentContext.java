package ch.talterio.jastine.persistence.document;

import ch.talterio.jastine.element.ElementContainer;

import java.io.File;

/**
 * A tax return with the file it is stored in (null while untitled) and its tax model; the
 * attachments of the return belong to it.
 */
public class AttachmentContext {

	private File file;
	private ElementContainer taxModel;

	public AttachmentContext(File file, ElementContainer taxModel) {
		this.file = file;
		this.taxModel = taxModel;
	}

	/** A return stored in the file, its model not read yet. */
	public AttachmentContext(File file) {
		this(file, null);
	}

	public File getFile() {
		return file;
	}

	/**
	 * Null makes the return untitled again.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/** The tax model of the return, or null once discarded. */
	public ElementContainer getTaxModel() {
		return taxModel;
	}

	protected void setTaxModel(ElementContainer taxModel) {
		this.taxModel = taxModel;
	}

	/**
	 * getAttachments hands out this list itself, so changes made through it change the return's
	 * attachments.
	 */
	private final java.util.List attachments = new java.util.ArrayList();

	/** The attachments of the return (the program's attachment objects, PDF files), in their order. */
	public java.util.List getAttachments() {
		return attachments;
	}

	private byte[] passwordHash;

	/** The digest of the return's password (program 002 firm data), or null without a password. */
	public byte[] getPasswordHash() {
		return passwordHash;
	}

	/** Whether the return has a password. */
	public boolean isPasswordProtected() {
		return passwordHash != null;
	}

	/**
	 * The array is stored as passed, not copied; null means the return has no password.
	 */
	public void setPasswordHash(byte[] passwordHash) {
		this.passwordHash = passwordHash;
	}

	/** Same as {@link #setPasswordHash(byte[])} (the password dialog's name for the encoded password). */
	public void setPassword(byte[] encodedPassword) {
		setPasswordHash(encodedPassword);
	}
}
