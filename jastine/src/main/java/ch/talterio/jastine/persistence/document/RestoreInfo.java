package ch.talterio.jastine.persistence.document;

import java.io.File;

/**
 * An autosaved state found at start: the file of the return it belongs to (null for a return that
 * was never saved) and the saved state itself.
 */
public class RestoreInfo {

	private final File file;
	/**
	 * Untyped; whoever restores it must know its class.
	 */
	private final Object saveContext;

	public RestoreInfo(File file, Object saveContext) {
		this.file = file;
		this.saveContext = saveContext;
	}

	public File getFile() {
		return file;
	}

	public Object getSaveContext() {
		return saveContext;
	}
}
