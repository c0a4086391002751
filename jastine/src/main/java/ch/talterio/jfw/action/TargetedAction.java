package ch.talterio.jfw.action;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A menu/toolbar action (own text, tooltip and icon) that works on a target action: it runs the
 * target and is enabled when the target is (see {@link ActionTargets}).
 */
public class TargetedAction extends DelegatingAction {
	private static final long serialVersionUID = 1L;

	public TargetedAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	/**
	 * Replaces any earlier target; null keeps the enabled state as it was, and clicks then do
	 * nothing.
	 */
	public void setTarget(Action target) {
		setDelegate(target);
	}
}
