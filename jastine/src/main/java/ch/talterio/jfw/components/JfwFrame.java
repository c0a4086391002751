package ch.talterio.jfw.components;

import ch.talterio.jfw.ui.AppFrame;

/** AppFrame of the framework under the name some parts import. */
public class JfwFrame extends ch.talterio.jfw.gui.JfwFrame {
	private static final long serialVersionUID = 1L;

	public JfwFrame() {
		super();
	}

	public JfwFrame(String titleKey) {
		super(titleKey);
	}
}
