package ch.talterio.actions;

import ch.talterio.jastine.pub.nav.ForwardNavigationAction;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ContinueAction extends ForwardNavigationAction {

	/** Noargument constructor. */
	private ContinueAction() {
		super("_menuItemWeiter", "_menuItemWeiterToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("arrow_right_green.png")));
		// Ctrl+W moves to the next step.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
	}

	/** The next page of the form shown; from its last page the first page of the next form of the navigation sequence. */
	@Override
	protected void performAction(ActionEvent e) {
		ProfileSettings.getInstance().showNextPage(1);
	}
}
