/*
 * Opens the print dialog, named by its full class name, through ProfileSettings from the menu, the
 * printer icon or Ctrl+P.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PrintAction extends BaseAction {

	private PrintAction() {
		super("_menuItemDrucken", "_menuItemDruckenToolTip", new ImageIcon(ImageResources.getInstance().getImage("printer.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
	}

	protected void performAction(ActionEvent e) {
		// The dialog is passed as a class-name string, so renaming or moving that class means
		// updating this literal.
		ProfileSettings.getInstance().showDialog("ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog");
	}

}
