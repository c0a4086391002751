package ch.talterio.actions;

import ch.talterio.jastine.pub.nav.BackNavigationAction;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class BackAction extends BackNavigationAction {

	/** Noargument constructor. */
	private BackAction() {
		super("_menuItemZurueck", "_menuItemZurueckToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("arrow_left_green.png")));
		// Ctrl+Z here triggers the previous-step action rather than an undo.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
	}

	/** The previous page of the form shown; from its first page the last page of the previous form of the navigation sequence. */
	@Override
	protected void performAction(ActionEvent e) {
		ProfileSettings.getInstance().showNextPage(-1);
	}
}
