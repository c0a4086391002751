package ch.talterio.jfw.io;

/** A file of the local file system (program 002's name of {@link JfwFile}). */
public class LocalFile extends JfwFile {

	/**
	 * Both constructors hand their arguments to JfwFile unchanged.
	 */
	public LocalFile(String path) {
		super(path);
	}

	/**
	 * The dir and name go to JfwFile unchanged.
	 */
	public LocalFile(java.io.File dir, String name) {
		super(dir, name);
	}
}
