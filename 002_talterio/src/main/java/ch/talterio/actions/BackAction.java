/*
 * Back navigation with a special case for the first page of forms HA, HB, HC, HD and HE. There,
 * setEnabled refuses to disable the action, and actionPerformed runs the registered
 * PersonalienSelectAction instead of stepping back. Both methods test the same condition, so a
 * change to one must be mirrored in the other.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.nav.BackNavigationAction;
import ch.talterio.jastine.ui.PagePosition;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Springt zum vorigen Verzeichniseintrag.
 */
public class BackAction extends BackNavigationAction {

	/**
	 * Default-Konstruktor
	 */
	private BackAction() {
		super("_menuItemZurueck","_menuItemZurueckToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("arrow_left_green.png")));
		// Ctrl+Z triggers this action from the keyboard.
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_Z,Event.CTRL_MASK));
	}
	
	/**
	 * Only a request to disable is inspected; a request to enable always passes straight through.
	 * Example: form HC on page 1 with pEnabled false still ends up enabled, while HC on page 2 is
	 * disabled.
	 */
	public void setEnabled(boolean pEnabled) {
		if (!pEnabled) {
			//Auf der ersten Seite der Formulare HA bis HE bleibt die Action aktiv
			final PagePosition lMove = AppContext.getInstance().getCurrentPosition();
			// The code literal sits on the left of equals, so a null form code simply fails the
			// test.
			if (lMove != null 
					&& (("HA".equals(lMove.getContext().getForm().getCode())
						||"HB".equals(lMove.getContext().getForm().getCode())
						||"HC".equals(lMove.getContext().getForm().getCode())
						||"HD".equals(lMove.getContext().getForm().getCode())
						||"HE".equals(lMove.getContext().getForm().getCode())
						)
				&& lMove.getPage() == 1)) super.setEnabled(true);
			else super.setEnabled(pEnabled);
		} else super.setEnabled(pEnabled);		
	}
	
	/**
	 * Springt zum vorherigen Verzeichniseintrag.
	 */
	public void actionPerformed(ActionEvent pEv) {
		final PagePosition lMove = AppContext.getInstance().getCurrentPosition();
		// Same test as in setEnabled; the registered PersonalienSelectAction receives a null
		// event.
		if (lMove != null 
				&& (("HA".equals(lMove.getContext().getForm().getCode())
						||"HB".equals(lMove.getContext().getForm().getCode())
						||"HC".equals(lMove.getContext().getForm().getCode())
						||"HD".equals(lMove.getContext().getForm().getCode())
						||"HE".equals(lMove.getContext().getForm().getCode())
						)
			&& lMove.getPage() == 1)) ActionRegistry.get(PersonalienSelectAction.class).actionPerformed(null);
		else super.actionPerformed(pEv);
	}
}
