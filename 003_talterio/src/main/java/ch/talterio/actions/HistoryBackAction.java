/*
 * Moves the application's navigator back, triggered from its menu entry, left-arrow icon or
 * Alt+Left.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class HistoryBackAction extends BaseAction {

	private HistoryBackAction() {
		super("menuItemHistoryBack", "menuItemHistoryBackToolTip",
				new ImageIcon(ImageResources.getInstance().getImage(
						"nav_left_blue.png")));
		putValue (ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_LEFT,
				ActionEvent.ALT_MASK));
	}

	protected void performAction(ActionEvent e) {
		// canGoBack is checked first, so at the start of the history the action does nothing
		// instead of calling goBack.
		if (Application.getApplication ().getNavigator ().canGoBack ())
			Application.getApplication ().getNavigator ().goBack ();
	}
}
