/*
 * Saves the current record through Start.trySaveRecord and is bound to Ctrl+S. ImportAction and
 * StartDialogAction read whether this action is enabled to decide whether unsaved changes must be
 * considered.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAction extends BaseAction {
	/** Noargument constructor. */
	private SaveAction() {
		super("_menuItemSpeichern", "_menuItemSpeichernToolTip", new ImageIcon(ResourceLoader.getInstance().getImageResource("disk_blue.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
	}

	@Override
	protected void performAction(ActionEvent e) {

		// This check runs before the busy state is set, so the early return has nothing to undo.
		if (!ProfileSettings.getInstance().isSaveAllowed()) {
			//saving is not allowed in this situation
			return;
		}

		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor
		Application.getInstance().setBusy(); //set busy semaphore

		// The finally block clears the busy semaphore and restores the cursor even when saving
		// throws.
		try {

			Start.getInstance().trySaveRecord(Start.getInstance().getRecord());

		} finally {

			Application.getInstance().clearBusy(); //clear busy semaphore
			UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor
		}
	}
}
