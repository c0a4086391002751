package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.FileChooser;
import java.io.File;

/** FileChooser of the framework under the name some parts import. */
public class JfwFileChooser extends ch.talterio.jfw.gui.FileChooser {
	private static final long serialVersionUID = 1L;

	public JfwFileChooser() {
		super();
	}

	/**
	 * Both start-directory forms are passed on unchanged.
	 */
	public JfwFileChooser(String currentDirectory) {
		super(currentDirectory);
	}

	public JfwFileChooser(File currentDirectory) {
		super(currentDirectory);
	}
}
