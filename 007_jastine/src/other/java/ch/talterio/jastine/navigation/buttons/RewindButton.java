package ch.talterio.jastine.navigation.buttons;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.page.navigation.events.NavigationEvent;
import ch.talterio.jfw.action.ActionButton;
import ch.talterio.jfw.event.ActionDispatcher;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Dispatches a navigation event toward the first position for the current page. The constructor is
 * private: the one shared instance is made through the action registry, which calls it reflectively.
 */
public class RewindButton extends ActionButton {
	private RewindButton() {		
		super("", "", new ImageIcon(ResourceManager.getInstance().getResource("media_rewind.png")));
	}

	@Override
	protected void onAction(ActionEvent event) {
		// The page is read at click time, so the event targets whichever page is current when the
		// button is pressed.
		ActionDispatcher.getInstance().dispatch(new NavigationEvent(AppContext.getInstance().getCurrentPage(), NavigationEvent.Direction.FIRST));
	}
}
