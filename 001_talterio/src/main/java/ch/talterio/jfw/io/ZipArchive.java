package ch.talterio.jfw.io;

import java.io.File;

/**
 * A zip archive file (e.g. the data container of an upload).
 */
public class ZipArchive extends ExtendedFile {
	private static final long serialVersionUID = 1L;

	public ZipArchive(File file) {
		// Only the path is kept; the archive is neither opened nor checked here.
		super(file.getPath());
	}

	public ZipArchive(File dir, String name) {
		super(dir, name);
	}
}
