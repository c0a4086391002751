package ch.talterio.jastine.pdftax.conftool;

/**
 * An entry of the publi-installation combo box: the path of a publication and its label.
 */
public class JstComboBoxItem {

	private final String path;
	private final String label;

	public JstComboBoxItem(String path, String label) {
		this.path = path;
		this.label = label;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The combo box shows the label; the path is read through getPath().
	 */
	public String toString() {
		return label;
	}
}
