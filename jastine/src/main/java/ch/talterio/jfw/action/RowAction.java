package ch.talterio.jfw.action;

import javax.swing.Icon;

/** Action on the rows of a table, done by its delegate (program 002's name of {@link DelegatingAction}). */
public class RowAction extends DelegatingAction {
	private static final long serialVersionUID = 1L;

	public RowAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
