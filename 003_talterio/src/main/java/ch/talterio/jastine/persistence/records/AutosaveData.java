package ch.talterio.jastine.persistence.records;

import java.io.File;

/**
 * An autosaved state of a tax return: the data (the model as XML) and the tax file it belongs to
 * (null for a tax return that was never saved).
 */
public class AutosaveData {

	private final File file;
	private final byte[] content;

	/**
	 * The array is kept as given, not copied, so a caller's later changes show through getContent.
	 */
	public AutosaveData(File file, byte[] content) {
		this.file = file;
		this.content = content;
	}

	public File getFile() {
		return file;
	}

	public byte[] getContent() {
		return content;
	}
}
