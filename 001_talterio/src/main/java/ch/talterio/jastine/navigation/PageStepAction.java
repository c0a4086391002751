package ch.talterio.jastine.navigation;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.view.PageView;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Goes to another page of the form shown now; the page is asked for through the program's
 * navigation (a page target: mode 1, form code, page from 1), so the workflow shows it.
 */
abstract class PageStepAction extends BaseAction {

	PageStepAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	/** The page to go to from page {@code current} of {@code count}, or 0 to stay. */
	abstract int targetPage(int current, int count);

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no page shown there is nothing to step from, so the action does nothing.
		PageView page = Controller.getInstance().getCurrentPage();
		if (page == null) {
			return;
		}
		int target = targetPage(page.getPageNumber(), page.getSection().getDefinition().getPageCount());
		// 0 means stay, and a target equal to the shown page would only navigate to it again, so
		// both are dropped.
		if (target > 0 && target != page.getPageNumber()) {
			// Mode 1 is a form page; the form's id is kept, so only the page changes.
			Controller.getInstance().getNavigator().navigate(null,
					new Target(1, page.getSection().getDefinition().getId(), target));
		}
	}
}
