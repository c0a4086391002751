package ch.talterio.jfw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;

/** BaseDialog under the name 006 startpanel imports. */
public class ButtonDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;

	public ButtonDialog(Window owner) {
		super(owner);
	}

	/** @return the default button, else the first button of the button bar; null without buttons */
	protected Component getFirstFocusComponent() {
		// A default button is returned even when it is not visible.
		if (getDefaultButton() != null) {
			return getDefaultButton();
		}
		return firstButton(getSouthPanel());
	}

	private static Component firstButton(Container c) {
		for (Component each : c.getComponents()) {
			if (each instanceof AbstractButton && each.isVisible()) {
				return each;
			}
			// Depth-first in component order; a visible button is taken before anything inside it
			// is searched.
			if (each instanceof Container) {
				Component found = firstButton((Container) each);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
