package ch.talterio.jfw.gui;

import ch.talterio.jfw.ui.AppFrame;

/** AppFrame of the framework under the name some parts import. */
public class BaseFrame extends ch.talterio.jfw.swing.AppFrame {
	private static final long serialVersionUID = 1L;

	public BaseFrame() {
		super();
	}

	public BaseFrame(String titleKey) {
		super(titleKey);
	}
}
