package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.BusyPanel;

/** Holds the card a wizard shows (added in the centre) and can show that work runs ({@link #showBusy()}). */
public class CardPanel extends BusyPanel {

	/**
	 * showBusy and everything else come from BusyPanel unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
