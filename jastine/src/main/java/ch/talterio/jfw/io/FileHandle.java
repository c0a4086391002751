package ch.talterio.jfw.io;

/** JfwFile under the name 006 pub/defaults imports. */
public class FileHandle extends JfwFile {
	private static final long serialVersionUID = 1L;

	public FileHandle(String path) {
		// Only the path constructor; all behaviour comes from JfwFile.
		super(path);
	}
}
