package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button showing its action's icon; the action's text becomes the tool tip.
 */
public class ToolBarButton extends JButton {

	/** Icon-only tool bar button (helper-ui: added for jfw.swing.JfwToolButton). */
	public ToolBarButton(Icon icon) {
		super(icon);
		// Not focusable, so clicking it does not take the keyboard focus from the component being
		// edited.
		setFocusable(false);
	}

	public ToolBarButton(Action action) {
		super(action);
		setFocusable(false);
		if (getIcon() != null) {
			setHideActionText(true);
		}
		// A SHORT_DESCRIPTION set by the Action constructor wins; only without one does NAME
		// become the tip.
		if (getToolTipText() == null && action != null) {
			setToolTipText((String) action.getValue(Action.NAME));
		}
	}
}
