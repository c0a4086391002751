/*
 * Toolbar button with the play icon; each click dispatches a NEXT navigation event for the page
 * that is current when the click happens.
 */
package ch.talterio.jastine.navigation.buttons;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.page.navigation.events.NavigationEvent;
import ch.talterio.jfw.action.ActionButton;
import ch.talterio.jfw.event.ActionDispatcher;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PlayButton extends ActionButton {
	/**
	 * The constructor is public, so instances can be made with new anywhere.
	 */
	public PlayButton() {
		super("", "", new ImageIcon(ResourceManager.getInstance().getResource("media_play.png")));
	}

	@Override
	protected void onAction(ActionEvent event) {
		ActionDispatcher.getInstance().dispatch(new NavigationEvent(AppContext.getInstance().getCurrentPage(), NavigationEvent.Direction.NEXT));		
	}
}
