/*
 * Action that jumps to page 1 of the form shown now, through the navigation of its base class.
 */
package ch.talterio.jastine.navigation;

import ch.talterio.jfw.ResourceManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Goes to the first page of the shown form.
 */
public class FirstPageAction extends PageStepAction {

	public FirstPageAction() {
		this("_menuItemErsteSeite", "_menuItemErsteSeiteToolTip", new ImageIcon(ResourceManager.getInstance().getImage("media_beginning.png")));
	}

	public FirstPageAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	@Override
	int targetPage(int current, int count) {
		// Returned even when page 1 is shown; the base then skips navigating.
		return 1;
	}
}
