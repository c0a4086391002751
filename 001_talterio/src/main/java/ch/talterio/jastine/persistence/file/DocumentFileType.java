package ch.talterio.jastine.persistence.file;

import java.io.File;

/**
 * gr.nat's file type of tax files: the framework's FileStorage (extension, description, default
 * name) under the names its subclass writes (getFileExtension, getSaveFile).
 */
public abstract class DocumentFileType implements FileStorage {

	public abstract String getFileExtension();

	public abstract File getSaveFile(AttachmentHolder holder);

	@Override
	public String getExtension() {
		return getFileExtension();
	}

	@Override
	public String getDefaultName(FileHandle fileHandle) {
		// The handle must be an AttachmentHolder, such as a TaxReturn; the default name is the
		// full path of its save file.
		return getSaveFile((AttachmentHolder) fileHandle).getPath();
	}
}
