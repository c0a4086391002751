package ch.talterio.jfw.components;

/** JfwTextArea of the framework under the name 006 help imports. */
public class JfwTextArea extends ch.talterio.jfw.gui.JfwTextArea {
	private static final long serialVersionUID = 1L;

	public JfwTextArea(String text) {
		super(text);
	}
}
