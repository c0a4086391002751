package ch.talterio.jfw.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;

/**
 * The area of a wizard dialog that shows the current step; while the step's work runs it shows
 * the wait cursor and takes no input.
 */
public class WizardContainer extends BasePanel {

	public WizardContainer() {
		super(new BorderLayout());
	}

	public void showBusy() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setEnabled(false);
	}

	public void hideBusy() {
		setCursor(Cursor.getDefaultCursor());
		setEnabled(true);
	}
}
