/*
 * Moves one step forward in the application's navigation history; the action has a blue
 * right-arrow icon and is bound to Alt+Right.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class HistoryForwardAction extends BaseAction {
	/** Noargument constructor. */
	private HistoryForwardAction() {
		super(
			"menuItemHistoryForward",
			"menuItemHistoryForwardToolTip",
			new ImageIcon(ResourceLoader.getInstance().getImageResource("nav_right_blue.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
	}

	@Override
	protected void performAction(ActionEvent e) {
		// canGoForward is checked first, so at the newest history entry the action does nothing
		// rather than calling goForward.
		if (Application.getInstance().getHistory().canGoForward()){
			Application.getInstance().getHistory().goForward();
		}
	}

}
