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
 * Fügt den Text der Zwischenablage ins Eingabefeld ein.
 */
public class PasteAction extends MenuAction {

	public PasteAction() {
		super("_menuItemEinfuegen", "_menuItemEinfuegenToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("paste.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
	}

	@Override
	protected void performAction(ActionEvent e) {
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focus instanceof JTextComponent) {
			((JTextComponent) focus).paste();
		}
	}
}
