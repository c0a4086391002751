package ch.talterio.jfw.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Empty menu listener; subclasses override the events they need.
 */
public class MenuListenerAdapter implements MenuListener {

	/**
	 * Does nothing, like the other two events; override only the ones needed.
	 */
	public void menuSelected(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
