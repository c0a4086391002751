package ch.talterio.jfw.io;

/**
 * Another name of {@link JfwFile} (parts 001, 002, 004).
 */
public class ExtendedFile extends JfwFile {

	private static final long serialVersionUID = 1L;

	public ExtendedFile(String path) {
		super(path);
	}

	public ExtendedFile(java.io.File file) {
		// Only the path is taken, so a JfwFile's URL is not carried over, unlike JfwFile(File).
		super(file.getPath());
	}

	public ExtendedFile(java.io.File dir, String name) {
		super(dir, name);
	}

	public ExtendedFile(String dir, String name) {
		super(dir, name);
	}

	/** Creates the folders this file lies in; true if they exist afterwards. */
	public boolean createDirectories() {
		// A bare name without a parent counts as success. mkdirs is only tried when the folder is
		// missing.
		return getParentFile() == null || getParentFile().isDirectory() || getParentFile().mkdirs();
	}
}
