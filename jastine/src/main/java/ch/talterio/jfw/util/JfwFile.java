package ch.talterio.jfw.util;

/**
 * Another name of {@link ch.talterio.jfw.io.JfwFile}.
 */
public class JfwFile extends ch.talterio.jfw.io.JfwFile {

	private static final long serialVersionUID = 1L;

	public JfwFile(String path) {
		super(path);
	}

	public JfwFile(java.io.File dir, String name) {
		super(dir, name);
	}

	public JfwFile(java.io.File file) {
		super(file);
	}
}
