package ch.talterio.jfw.io;

/**
 * {@link ExtendedFile} under the name part 003 uses for files it writes.
 */
public class ManagedFile extends ExtendedFile {

	private static final long serialVersionUID = 1L;

	/**
	 * The path goes to ExtendedFile unchanged.
	 */
	public ManagedFile(String path) {
		super(path);
	}

	/** Creates the folders the file lies in; true if they exist afterwards. */
	public boolean createParentDirectories() {
		// Works on ExtendedFile's folders; the file itself is not created.
		return createDirectories();
	}
}
