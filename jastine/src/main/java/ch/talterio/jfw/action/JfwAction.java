/*
 * Exposes the ui package's BaseAction under the action package, so MenuAction and the components
 * package's BaseAction extend it; every constructor forwards its keys and icon unchanged.
 */
package ch.talterio.jfw.action;

import javax.swing.Icon;

/** BaseAction of the framework under the name some parts import. */
public class JfwAction extends ch.talterio.jfw.ui.BaseAction {
	private static final long serialVersionUID = 1L;

	public JfwAction() {
		super();
	}

	public JfwAction(String nameKey) {
		super(nameKey);
	}

	public JfwAction(String nameKey, Icon icon) {
		super(nameKey, icon);
	}

	public JfwAction(String nameKey, String toolTipKey) {
		super(nameKey, toolTipKey);
	}

	public JfwAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
