package ch.talterio.jfw.action;

import javax.swing.Action;

/** Targets of a {@link TargetedAction}. */
public final class ActionTargets {

	private ActionTargets() {
	}

	/** The registered (shared) action of the class. */
	public static Action of(Class<? extends Action> actionClass) {
		// The same shared instance the registry gives every other caller for this class.
		return ActionRegistry.getAction(actionClass);
	}
}
