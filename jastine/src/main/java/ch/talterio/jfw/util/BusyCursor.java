package ch.talterio.jfw.util;

import java.awt.Component;

/** Shows or clears the wait cursor on a component (StringUtils.setWaitCursor). */
public final class BusyCursor {

	private BusyCursor() {
	}

	public static void set(Component component, boolean busy) {
		// The levels stack, so each call with true needs a matching call with false.
		StringUtils.setWaitCursor(component, busy);
	}
}
