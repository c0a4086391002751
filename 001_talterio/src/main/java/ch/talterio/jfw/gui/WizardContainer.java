package ch.talterio.jfw.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * The area of a wizard dialog that shows the current step; while the step's work runs it shows
 * the wait cursor and takes no input.
 */
public class WizardContainer extends BasePanel {

	/**
	 * Holds only the components that showBusy switched off, so hideBusy leaves the ones already
	 * disabled as they were.
	 */
	private final List<Component> busyDisabled = new ArrayList<Component>();

	public WizardContainer() {
		super(new BorderLayout());
	}

	/**
	 * Calling this twice before hideBusy records nothing new, since the children are then already
	 * disabled.
	 */
	public void showBusy() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setEnabled(false);
		disableTree(this);
	}

	private void disableTree(Container parent) {
		for (Component child : parent.getComponents()) {
			// A child that is already disabled is not recorded and stays disabled after hideBusy.
			if (child.isEnabled()) {
				child.setEnabled(false);
				busyDisabled.add(child);
			}
			if (child instanceof Container) {
				disableTree((Container) child);
			}
		}
	}

	public void hideBusy() {
		setCursor(Cursor.getDefaultCursor());
		setEnabled(true);
		for (Component child : busyDisabled) {
			child.setEnabled(true);
		}
		// Cleared, so the next showBusy starts from the state at that time.
		busyDisabled.clear();
	}
}
