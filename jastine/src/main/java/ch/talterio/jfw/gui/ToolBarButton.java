package ch.talterio.jfw.gui;

import javax.swing.Action;

/** ToolBarButton of the framework under the name some parts import. */
public class ToolBarButton extends ch.talterio.jfw.ui.ToolbarButton {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the only constructor, so the button is always built from an action.
	 */
	public ToolBarButton(Action action) {
		super(action);
	}
}
