/*
 * Returns to the start dialog, bound to Ctrl+T, by clearing the global structure, hiding the
 * document view, dropping the record and resetting the view.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class StartDialogAction extends BaseAction {
	/** Noargument constructor. */
	private StartDialogAction() {
		super("_menuItemStartDialog", "_menuItemStartDialogToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("startdialog.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
	}

	protected void performAction(ActionEvent e) {

		// Proceeds when Save is disabled, or when changes may be discarded and the record is
		// saved; otherwise nothing happens. If mayDiscardChanges is false, isSaved is not called
		// at all.
		if ((!ActionRegistry.get(SaveAction.class).isEnabled() || ProfileSettings.getInstance().mayDiscardChanges())
				&& (!ActionRegistry.get(SaveAction.class).isEnabled() || ProfileSettings.getInstance().isSaved())) {
			// globale Struktur loeschen
			Application.getInstance().clearAll();
			// The document view is hidden before the record is set to null, and resetView runs
			// last.
			Start
			.getInstance()
			.updateDocumentView(false);
			Start.getInstance().setRecord(null);
			Start.getInstance().resetView();
		}
	}
}
