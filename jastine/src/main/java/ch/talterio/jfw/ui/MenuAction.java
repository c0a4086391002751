package ch.talterio.jfw.ui;

import javax.swing.Icon;

/** MenuAction of the framework under the name some parts import. */
public class MenuAction extends ch.talterio.jfw.action.MenuAction {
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
