package ch.talterio.jastine.persistence.file;

/**
 * Where and under which names documents are stored as files.
 */
public interface FileStorage {

	/** File extension without the dot. */
	String getExtension();

	/** Description of the file type for file choosers. */
	String getDescription();

	/** The proposed file name for a document. */
	String getDefaultName(FileHandle fileHandle);
}
