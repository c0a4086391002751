package ch.talterio.jfw.ui;

import javax.swing.Action;

/** A button of an action ({@link ch.talterio.jfw.gui.JfwButton}) under the name part 003's attachments import. */
public class UiButton extends ch.talterio.jfw.gui.JfwButton {

	private static final long serialVersionUID = 1L;

	public UiButton(Action action) {
		super(action);
	}
}
