package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ApplicationWindow;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * View menu entry: shows or hides the attachment work area below the form navigation.
 */
public class ViewSettingsAction extends BaseAction {

	private ViewSettingsAction() {
		super("_menuItemAnsichtBeilagen", "_menuItemAnsichtBeilagenToolTip");
	}

	protected void performAction(ActionEvent e) {
		ApplicationWindow window = Start.getInstance().getWindow();
		// A work area without a parent is hidden, so this shows it when detached and hides it
		// otherwise.
		window.setWorkAreaVisible(window.getWorkArea().getParent() == null);
	}
}
