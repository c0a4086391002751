package ch.talterio.jfw.ui;

/** Button with a resource-key text under the name program 002's print dialog imports (thin jfw.gui.JfwButton). */
public class Button extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public Button(String key) {
		super(key);
	}
}
