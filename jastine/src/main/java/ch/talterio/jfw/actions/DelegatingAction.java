package ch.talterio.jfw.actions;

import javax.swing.Icon;

/** {@link ch.talterio.jfw.action.DelegatingAction} under the package name some parts import. */
public class DelegatingAction extends ch.talterio.jfw.action.DelegatingAction {
	private static final long serialVersionUID = 1L;

	public DelegatingAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
