package ch.talterio.jfw.util;

import java.awt.Component;

/** Shows or clears the wait cursor over a component (program 002's name). */
public final class WaitCursor {

	private WaitCursor() {
	}

	public static void setWaiting(Component c, boolean waiting) {
		// The levels stack, so each call with true must be matched by a call with false.
		StringUtils.setWaitCursor(c, waiting);
	}
}
