package ch.talterio.jfw.swing;

import java.io.File;

/** FileChooser of the framework under the name some parts import. */
public class FileChooser extends ch.talterio.jfw.ui.JfwFileChooser {
	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor hands its argument unchanged to JfwFileChooser.
	 */
	public FileChooser() {
		super();
	}

	/**
	 * Path of the start folder as a String.
	 */
	public FileChooser(String currentDirectory) {
		super(currentDirectory);
	}

	public FileChooser(File currentDirectory) {
		super(currentDirectory);
	}
}
