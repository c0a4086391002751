package ch.talterio.jfw.components;

/** JfwButton of the framework under the name 006 help imports. */
public class JfwButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public JfwButton(String key) {
		super(key);
	}
}
