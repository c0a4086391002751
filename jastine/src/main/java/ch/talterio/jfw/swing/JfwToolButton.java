package ch.talterio.jfw.swing;

import javax.swing.Action;
import javax.swing.Icon;

/** Tool bar button of the framework under the name some parts import. */
public class JfwToolButton extends ch.talterio.jfw.ui.ToolBarButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors hand their argument unchanged to ui.ToolBarButton.
	 */
	public JfwToolButton(Action action) {
		super(action);
	}

	public JfwToolButton(Icon icon) {
		super(icon);
	}
}
