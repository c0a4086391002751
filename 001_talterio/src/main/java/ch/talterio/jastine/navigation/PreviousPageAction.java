/*
 * Action that moves back one page in the shown form, using the base class's navigation.
 */
package ch.talterio.jastine.navigation;

import ch.talterio.jfw.ResourceManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Goes to the previous page of the shown form.
 */
public class PreviousPageAction extends PageStepAction {

	public PreviousPageAction() {
		this("_menuItemVorherigeSeite", "_menuItemVorherigeSeiteToolTip", new ImageIcon(ResourceManager.getInstance().getImage("media_reverseplay.png")));
	}

	public PreviousPageAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	@Override
	int targetPage(int current, int count) {
		// Page 1 has no page before it, so 0 tells the base to stay; page 4 gives 3.
		return current > 1 ? current - 1 : 0;
	}
}
