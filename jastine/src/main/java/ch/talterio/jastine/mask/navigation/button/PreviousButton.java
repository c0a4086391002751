/*
 * Action with the reverse-play icon and empty text. When performed, it asks for navigation to the
 * previous page by firing an event instead of changing pages itself.
 */
package ch.talterio.jastine.mask.navigation.button;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.mask.navigation.event.NavigationEvent;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.event.EventDispatcher;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Button für das Springen in die vorherige Seite.
 * 
 */
public class PreviousButton extends BaseAction {

    
    private PreviousButton() {
        super("", "", new ImageIcon(ResourceLoader.getInstance().getImageResource("media_reverseplay.png")));
    }

    @Override
    protected void performAction(ActionEvent e) {
        // The event carries the tax model from TaxManager and direction PREV, and the shared
        // dispatcher delivers it to its listeners.
        EventDispatcher.getInstance().fire(
                new NavigationEvent(TaxManager.getInstance().getTaxModel(), NavigationEvent.NavigationDirection.PREV));
    }
}
