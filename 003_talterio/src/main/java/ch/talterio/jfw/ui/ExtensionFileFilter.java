package ch.talterio.jfw.ui;

/** The framework's file filter by extension ({@link ch.talterio.jfw.gui.ExtensionFileFilter}) under the name part 003 imports. */
public class ExtensionFileFilter extends ch.talterio.jfw.gui.ExtensionFileFilter {

	public ExtensionFileFilter(String extension, String description) {
		super(extension, description);
	}
}
