package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.BusyPanel;

/** A panel that can show that work is running ({@link BusyPanel}) under the names the renewal wizard calls. */
public class WaitPanel extends BusyPanel {

	private static final long serialVersionUID = 1L;

	public void showWaiting() {
		// Only renames BusyPanel's showBusy and hideBusy; their rules stay BusyPanel's.
		showBusy();
	}

	public void hideWaiting() {
		hideBusy();
	}
}
