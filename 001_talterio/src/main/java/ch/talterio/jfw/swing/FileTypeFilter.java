package ch.talterio.jfw.swing;

/** The file chooser filter under the name gr.nat's Start uses (see ch.talterio.jfw.gui.ExtensionFileFilter). */
public class FileTypeFilter extends ch.talterio.jfw.gui.ExtensionFileFilter {

	/**
	 * @param extension the file extension without dot
	 * @param descriptionKey resource key of the description shown in the chooser
	 */
	public FileTypeFilter(String extension, String descriptionKey) {
		// The description is looked up once, here, so the filter keeps the text of the language
		// active at construction.
		super(extension, ch.talterio.jfw.ResourceManager.getInstance().getString(descriptionKey));
	}
}
