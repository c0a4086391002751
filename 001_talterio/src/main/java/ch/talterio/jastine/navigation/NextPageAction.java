/*
 * Action that moves to the following page of the shown form, using the base class's navigation.
 */
package ch.talterio.jastine.navigation;

import ch.talterio.jfw.ResourceManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Goes to the next page of the shown form.
 */
public class NextPageAction extends PageStepAction {

	public NextPageAction() {
		this("_menuItemNaechsteSeite", "_menuItemNaechsteSeiteToolTip", new ImageIcon(ResourceManager.getInstance().getImage("media_play.png")));
	}

	public NextPageAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	@Override
	int targetPage(int current, int count) {
		// On the last page, 0 means stay: page 3 of 3 gives 0, and page 2 of 3 gives 3.
		return current < count ? current + 1 : 0;
	}
}
