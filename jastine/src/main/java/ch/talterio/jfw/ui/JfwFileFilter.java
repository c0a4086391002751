package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ExtensionFileFilter;

/** ExtensionFileFilter of the framework under the name some parts import. */
public class JfwFileFilter extends ExtensionFileFilter {
	private static final long serialVersionUID = 1L;

	public JfwFileFilter() {
		super();
	}

	public JfwFileFilter(String extension, String description) {
		super(extension, description);
	}

	/**
	 * One description for several extensions; ExtensionFileFilter handles the matching.
	 */
	public JfwFileFilter(String[] extensions, String description) {
		super(extensions, description);
	}
}
