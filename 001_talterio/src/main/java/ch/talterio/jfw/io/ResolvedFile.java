package ch.talterio.jfw.io;

import java.io.File;

/** A directory or file named by a settings value (e.g. the save or import directory). */
public class ResolvedFile extends File {

	public ResolvedFile(String path) {
		// The path is taken as given; it is neither made absolute nor checked.
		super(path);
	}
}
