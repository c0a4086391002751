package ch.talterio.jastine.clipboard;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Component;
import java.awt.Event;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Kopiert den markierten Text des Eingabefelds.
 */
public class CopyAction extends MenuAction {

	public CopyAction() {
		super("_menuItemKopieren", "_menuItemKopierenToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("copy.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
	}

	@Override
	protected void performAction(ActionEvent e) {
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focus instanceof JTextComponent) {
			((JTextComponent) focus).copy();
		}
	}
}
