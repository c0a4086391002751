package ch.talterio.jfw.ui;

/**
 * The resource-key label under the name program 002 imports (ch.talterio.jfw.ui.Label): a
 * jfw.gui.TextLabel showing the text of the key.
 */
public class Label extends ch.talterio.jfw.gui.TextLabel {

	public Label(String key) {
		super(key);
	}
}
