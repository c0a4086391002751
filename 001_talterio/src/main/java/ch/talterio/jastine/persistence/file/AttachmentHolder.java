package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.model.TaxDocument;

import java.io.File;

/**
 * gr.nat's name of a tax return as file handle (document, tax file, attachments): the files' return
 * type TaxReturn extends it, so both names stand for one return.
 */
public class AttachmentHolder extends FileHandle {

	public AttachmentHolder() {
		super();
	}

	public AttachmentHolder(File file) {
		super(file);
	}

	public AttachmentHolder(File file, boolean fileNew) {
		super(file, fileNew);
	}

	/** The return's tax model (gr.nat's TaxDocument). */
	public TaxDocument getTaxModel() {
		// The document must be a TaxDocument; any other document makes this cast throw
		// ClassCastException.
		return (TaxDocument) getDocument();
	}

	/** The return's data holding its person category (MDT_NArt), as the category dialog sets it. */
	public ch.talterio.jastine.model.Context getPersonCategory() {
		// The tax model is itself the Context, so the category is read from and set on the same
		// document.
		return getTaxModel();
	}

	/** The return's data as the XML its tax file holds. */
	public byte[] getContent() throws java.io.IOException {
		// Written to memory first; a failing write throws before the caller gets any bytes.
		java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
		getTaxModel().writeXml(xml);
		return xml.toByteArray();
	}

	/** The password of the return's file (null or empty: the file is not protected by a password). */
	public void setPassword(String password) {
		// An empty password counts as none, so no key is made for it and the file stays
		// unprotected.
		setPassword(password == null || password.length() == 0 ? null : new ch.talterio.jfw.security.CipherKey(password));
	}

	/** The bytes of the return's tax file as stored (null when it cannot be read). */
	public byte[] getBytes() {
		try {
			// Reads the whole file into memory. A missing or unreadable file gives null, not an
			// exception.
			return java.nio.file.Files.readAllBytes(getFile().toPath());
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Takes over the input still being typed (the focused field's or table cell's edit) into the document. */
	public void commitInput() {
		// The focus owner may be the editor inside a table cell, so the table is looked for first.
		// Stopping its editing writes the cell value.
		java.awt.Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		javax.swing.JTable table = c == null ? null
				: (javax.swing.JTable) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JTable.class, c);
		if (table != null && table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		} else if (c instanceof javax.swing.JFormattedTextField) {
			// A field outside a table keeps typed text until commitEdit; text that cannot be
			// parsed is left uncommitted.
			try {
				((javax.swing.JFormattedTextField) c).commitEdit();
			} catch (java.text.ParseException e) {
				// the field keeps its last valid value
			}
		}
	}

	/** True while the return still has its document (it was not disposed). */
	public boolean isActive() {
		return getDocument() != null;
	}

	// ------------------------------------------------------------ saving an imported return (taxform/ImportPreCheck)

	private String sourcePath;

	/** The file the return is to be saved to (the save asks for no other name). */
	public void setTargetFile(File file) {
		setFile(file);
		// A null file marks the return as new again, so the save treats it as one without a file.
		setNew(file == null);
	}

	public File getTargetFile() {
		return getFile();
	}

	/** True when the return can be saved to its file without overwriting one. */
	public boolean isTargetAvailable() {
		// False without a target file and also when a file already exists at that path, so this
		// check never allows overwriting.
		return getFile() != null && !getFile().exists();
	}

	private boolean allowCreate;

	/**
	 * Whether the save may create the target file: the return is saved to it as a new return (it
	 * counts against the licence) without asking for a file name.
	 */
	public void setAllowCreate(boolean allow) {
		this.allowCreate = allow;
	}

	public boolean isAllowCreate() {
		return allowCreate;
	}

	/** Releases the file (its lock). */
	public void release() {
		// Closing the handle is what frees the file's lock.
		close();
	}

	/** The folder the return was imported from. */
	public void setSourcePath(String path) {
		this.sourcePath = path;
	}

	/** True when the return may be edited (its file is not read-only). */
	public boolean isEnabled() {
		return !isReadOnly();
	}
}
