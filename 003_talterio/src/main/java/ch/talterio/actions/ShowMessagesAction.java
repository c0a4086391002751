package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Tool bar toggle: shows the check messages (and checks the filled fields) while it is
 * pressed, hides them when it is released.
 */
public class ShowMessagesAction extends BaseAction {

	private ShowMessagesAction() {
		super("_menuItemPruefen", "_menuItemPruefenToolTip");
	}

	protected void performAction(ActionEvent e) {
		// Without a button as source, a null event included, the messages are shown; from a button
		// they follow its selected state.
		boolean show = !(e != null && e.getSource() instanceof AbstractButton)
				|| ((AbstractButton) e.getSource()).isSelected();
		Start.getInstance().updateView(show, true, true);
	}
}
