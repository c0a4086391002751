package ch.talterio.jfw.components;

/** A file filter by extensions ({@link ch.talterio.jfw.gui.ExtensionFileFilter}) under the name part 003 imports. */
public class ExtensionFileFilter extends ch.talterio.jfw.gui.ExtensionFileFilter {

	public ExtensionFileFilter(String[] extensions, String description) {
		super(extensions, description);
	}
}
