package ch.talterio.jfw.ui;

/** The framework's file chooser ({@link ch.talterio.jfw.gui.FileChooser}) under the name part 003 imports. */
public class FileChooser extends ch.talterio.jfw.gui.FileChooser {

	private static final long serialVersionUID = 1L;

	public FileChooser() {
		super();
	}

	public FileChooser(String currentDirectory) {
		super(currentDirectory);
	}

	public FileChooser(java.io.File currentDirectory) {
		super(currentDirectory);
	}
}
