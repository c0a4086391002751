package ch.talterio.actions;

import ch.talterio.jastine.pub.nav.ForwardNavigationAction;
import ch.talterio.jfw.ResourceLoader;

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

}
