package ch.talterio.jastine.navigation.buttons;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.page.navigation.events.NavigationEvent;
import ch.talterio.jfw.action.ActionButton;
import ch.talterio.jfw.event.ActionDispatcher;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Dispatches a HOME navigation event for the current page. The constructor is private: the one shared
 * instance is made through the action registry, which calls it reflectively.
 */
public class HomeButton extends ActionButton {
	private HomeButton() {		
		super("", "", new ImageIcon(ResourceManager.getInstance().getResource("home.png")));
	}

	@Override
	protected void onAction(ActionEvent event) {
		// The page is read when clicked, not when built, so the event follows later page changes.
		ActionDispatcher.getInstance().dispatch(new NavigationEvent(AppContext.getInstance().getCurrentPage(), NavigationEvent.Direction.HOME));
	}
}
