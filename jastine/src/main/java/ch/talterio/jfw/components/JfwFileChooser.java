package ch.talterio.jfw.components;

import ch.talterio.jfw.gui.FileChooser;
import java.io.File;

/** FileChooser of the framework under the name some parts import. */
public class JfwFileChooser extends ch.talterio.jfw.ui.JfwFileChooser {
	private static final long serialVersionUID = 1L;

	public JfwFileChooser() {
		super();
	}

	public JfwFileChooser(String currentDirectory) {
		super(currentDirectory);
	}

	public JfwFileChooser(File currentDirectory) {
		super(currentDirectory);
	}
}
