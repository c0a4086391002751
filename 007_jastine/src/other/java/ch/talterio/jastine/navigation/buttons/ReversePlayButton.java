package ch.talterio.jastine.navigation.buttons;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.page.navigation.events.NavigationEvent;
import ch.talterio.jfw.action.ActionButton;
import ch.talterio.jfw.event.ActionDispatcher;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Dispatches a navigation event moving to the previous position. The constructor is private: the one
 * shared instance is made through the action registry, which calls it reflectively.
 */
public class ReversePlayButton extends ActionButton {
	private ReversePlayButton() {		
		super("", "", new ImageIcon(ResourceManager.getInstance().getResource("media_reverseplay.png")));
	}

	@Override
	protected void onAction(ActionEvent event) {
		// The current page is fetched at click time, so the event follows the page shown when the
		// button is pressed.
		ActionDispatcher.getInstance().dispatch(new NavigationEvent(AppContext.getInstance().getCurrentPage(), NavigationEvent.Direction.PREV));		
	}
}
