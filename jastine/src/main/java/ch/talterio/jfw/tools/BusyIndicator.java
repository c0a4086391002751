package ch.talterio.jfw.tools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Shows the busy (wait) cursor for a piece of work. The source is the component that is busy;
 * for a source that is no component (a handler doing work for the window) the active window
 * shows it. Calls nest: each setBusy(source, true) is undone by one setBusy(source, false).
 */
public final class BusyIndicator {

	private BusyIndicator() {
	}

	public static void setBusy(Object source, boolean busy) {
		// A non-component source uses the active window, which is null when no window of this
		// program is active.
		Component c = source instanceof Component ? (Component) source
				: KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// Each true call must be matched by one false call with the same source.
		Tools.setWaitCursor(c, busy);
	}
}
