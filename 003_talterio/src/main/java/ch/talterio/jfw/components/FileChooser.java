package ch.talterio.jfw.components;

/** The framework's file chooser ({@link ch.talterio.jfw.gui.FileChooser}) under the name part 003 imports. */
public class FileChooser extends ch.talterio.jfw.gui.FileChooser {

	private static final long serialVersionUID = 1L;

	public FileChooser() {
		super();
	}
}
