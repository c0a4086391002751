package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.Format;
import ch.talterio.jastine.persistence.JstCauseException;

/**
 * Writes a handle's document to its file and reads it back.
 */
public interface FileSaver {

	/**
	 * Failures surface as JstCauseException or a subclass, such as FileLockedException or
	 * FileFormatException.
	 */
	void save(FileHandle fileHandle, Format format) throws JstCauseException;

	void load(FileHandle fileHandle, Format format) throws JstCauseException;

	/** Reads the file in the standard format (into the handle's document, if it has one). */
	void load(FileHandle fileHandle) throws JstCauseException;
}
