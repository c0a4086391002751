package ch.talterio.jfw.components;

import java.awt.Dialog;
import java.awt.Frame;

/** JfwDialog of the framework under the name 006 help imports. */
public class JfwDialog extends ch.talterio.jfw.gui.JfwDialog {
	private static final long serialVersionUID = 1L;

	public JfwDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JfwDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
