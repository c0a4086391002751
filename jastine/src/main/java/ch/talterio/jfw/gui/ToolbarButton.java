package ch.talterio.jfw.gui;

import ch.talterio.jfw.ui.ToolBarButton;
import javax.swing.Action;

/** ToolBarButton of the framework under the name some parts import. */
public class ToolbarButton extends ch.talterio.jfw.ui.ToolbarButton {
	private static final long serialVersionUID = 1L;

	public ToolbarButton(Action action) {
		super(action);
	}
}
