/*
 * Jumps to a fixed page number inside the form currently shown; each instance is built for one
 * page suffix and carries its own icon and Ctrl shortcut.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.navigation.PageReference;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PageAction extends BaseAction {

	private int pageNumber;

	/**
	 * The suffix must be a decimal string. For example, "3" gives keys _menuItemSeite3 and
	 * _menuItemSeite3ToolTip, icon page3.png, page 3, and Ctrl plus the key from
	 * getDigitKeyCode(3). A non-numeric suffix throws NumberFormatException.
	 */
	private PageAction(String suffix) {
		super("_menuItemSeite" + suffix, "_menuItemSeite" + suffix + "ToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("page" + suffix + ".png")));
		this.pageNumber = Integer.parseInt(suffix);
		int key = UiTools.getDigitKeyCode(pageNumber);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK));
	}
	
	@Override
	protected void performAction(ActionEvent e) {
		
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor
		
		// Needs a current page; only its form name is reused, and the page number comes from the
		// suffix.
		PageReference r = new PageReference(
				1,
				Application.getInstance().getCurrentPage().getForm().getDefinition().getName(),
				pageNumber);
		
		// Goes through ProfileSettings.showPage rather than the navigator.
		ProfileSettings.getInstance().showPage(r);
		
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false);//default cursor
	}

}
