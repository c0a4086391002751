package ch.talterio.jfw.util;

/** Busy state (wait cursor) of a window or of the main window (program 002; = jfw.tools.BusyIndicator). */
public final class BusyState {

	private BusyState() {
	}

	public static void setBusy(Object source, boolean busy) {
		// The source is passed as given; BusyIndicator decides which window it means.
		ch.talterio.jfw.tools.BusyIndicator.setBusy(source, busy);
	}
}
