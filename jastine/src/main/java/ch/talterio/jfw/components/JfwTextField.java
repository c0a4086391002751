package ch.talterio.jfw.components;

import javax.swing.text.Document;

/** JfwTextField of the framework under the name 006 help imports. */
public class JfwTextField extends ch.talterio.jfw.gui.JfwTextField {
	private static final long serialVersionUID = 1L;

	public JfwTextField() {
		super();
	}

	public JfwTextField(Document document) {
		super(document);
	}
}
