/*
 * Toolbar button with the fast-forward icon; each click sends, through the shared action
 * dispatcher, a navigation event asking the current page to jump to its LAST position.
 */
package ch.talterio.jastine.navigation.buttons;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.page.navigation.events.NavigationEvent;
import ch.talterio.jfw.action.ActionButton;
import ch.talterio.jfw.event.ActionDispatcher;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class FastForwardButton extends ActionButton {
	public FastForwardButton() {
		super("", "", new ImageIcon(ResourceManager.getInstance().getResource("media_fast_forward.png")));
	}

	@Override
	protected void onAction(ActionEvent event) {
		// The page is read at click time, so the event targets whichever page is current at that
		// moment.
		ActionDispatcher.getInstance().dispatch(new NavigationEvent(AppContext.getInstance().getCurrentPage(), NavigationEvent.Direction.LAST));
	}
}
