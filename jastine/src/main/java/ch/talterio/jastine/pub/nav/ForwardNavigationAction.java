package ch.talterio.jastine.pub.nav;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.ui.PagePosition;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Goes to the next page of the shown form (while there is one).
 */
public class ForwardNavigationAction extends MenuAction {
	private static final long serialVersionUID = 1L;

	public ForwardNavigationAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	@Override
	protected void performAction(ActionEvent e) {
		PagePosition position = AppContext.getInstance().getCurrentPosition();
		if (position == null) {
			return;
		}
		int page = position.getPage();
		if (page < position.getForm().getPageCount()) {
			AppContext.getInstance().getNavigator().navigate(null,
					new Target(1, position.getForm().getCode(), page + 1));
		}
	}
}
