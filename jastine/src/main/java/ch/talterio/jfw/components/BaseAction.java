package ch.talterio.jfw.components;

import javax.swing.Icon;

/** BaseAction of the framework under the name 006 startpanel imports. */
public class BaseAction extends ch.talterio.jfw.action.JfwAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the three-argument constructor exists under this name.
	 */
	public BaseAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
