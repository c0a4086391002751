package ch.talterio.jfw.ui;

import javax.swing.Action;

/** ToolBarButton of the framework under the name some parts import. */
public class ToolbarButton extends ToolBarButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the Action constructor is offered, not ToolBarButton's icon-only one.
	 */
	public ToolbarButton(Action action) {
		super(action);
	}
}
