package ch.talterio.jfw.io;

/** A data file of the program (program 002's name of {@link JfwFile}). */
public class DataFile extends JfwFile {

	public DataFile(String path) {
		// Only the path constructor; all behaviour comes from JfwFile.
		super(path);
	}
}
