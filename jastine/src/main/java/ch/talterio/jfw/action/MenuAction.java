package ch.talterio.jfw.action;

import javax.swing.Icon;

/** Action of a menu item and toolbar button (name, tooltip and icon from resource keys). */
public class MenuAction extends ch.talterio.jfw.action.JfwAction {
	/**
	 * Built on JfwAction, so it inherits from the ui package's BaseAction; constructors only pass
	 * arguments through.
	 */
	private static final long serialVersionUID = 1L;

	public MenuAction() {
		super();
	}

	public MenuAction(String nameKey) {
		super(nameKey);
	}

	public MenuAction(String nameKey, Icon icon) {
		super(nameKey, icon);
	}

	public MenuAction(String nameKey, String toolTipKey) {
		super(nameKey, toolTipKey);
	}

	public MenuAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
