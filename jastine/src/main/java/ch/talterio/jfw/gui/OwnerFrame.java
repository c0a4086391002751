package ch.talterio.jfw.gui;

import javax.swing.JFrame;

/** A frame that can own the dialogs its fields open (calculator): every frame of the framework is one. */
public class OwnerFrame extends JFrame implements ch.talterio.jfw.widgets.DialogOwner {
	private static final long serialVersionUID = 1L;

	/**
	 * Untitled and without an owner, like the JFrame default.
	 */
	public OwnerFrame() {
		super();
	}
}
