/*
 * Text-edit action, bound to the Delete key with no modifiers, that empties the text component
 * targeted by the event, flags it dirty when it tracks changes, and gives focus back to it.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.actions.TextEditAction;
import ch.talterio.jfw.gui.DirtyComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class DeleteAction extends TextEditAction {
	private DeleteAction() {
		super("_menuItemLoeschen");
		putValue(SHORT_DESCRIPTION, ResourceManager.getInstance().getString("_menuItemLoeschenToolTip"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	}

	public void performTextAction(ActionEvent e) {
		// getTextComponent may return null, and in that case the action does nothing.
		JTextComponent c = this.getTextComponent(e);
		if (c != null) {
			c.setText(null);
			// Components that track edits are flagged explicitly, so that the cleared value counts
			// as a change.
			if (c instanceof DirtyComponent ) {
				((DirtyComponent) c).setDirty(true);
			}
			c.requestFocusInWindow();
		}
	}

}
