package ch.talterio.jfw.io;

import java.io.File;

/**
 * Another name of {@link JfwFile} (part 011), with the file name without its extension.
 */
public class FwFile extends JfwFile {

	private static final long serialVersionUID = 1L;

	public FwFile(File file) {
		super(file);
	}

	/** The file name without the last extension ("a.b.ste" gives "a.b"). */
	public String getBaseName() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names like ".profile" whole; a name without a dot is returned unchanged.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
