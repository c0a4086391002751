package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * A tool bar toggle button showing its action's icon; the action's text becomes the tool tip.
 */
public class ToggleButton extends JToggleButton {

	public ToggleButton(Action action) {
		super(action);
		setFocusable(false);
		// Text is hidden only when there is an icon, so an action without an icon still shows its
		// name.
		if (getIcon() != null) {
			setHideActionText(true);
		}
		if (getToolTipText() == null && action != null) {
			setToolTipText((String) action.getValue(Action.NAME));
		}
	}
}
