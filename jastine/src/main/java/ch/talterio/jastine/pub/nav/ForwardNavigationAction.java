package ch.talterio.jastine.pub.nav;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Weiter: goes to the next page of the shown form, from its last page to the page shown after it
 * in the history (the framework's workflow history).
 */
public class ForwardNavigationAction extends MenuAction {
	private static final long serialVersionUID = 1L;

	public ForwardNavigationAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	/** The previous (next) page of the form, else the page before (after) in the history: the framework's workflow. */
	@Override
	protected void performAction(ActionEvent e) {
		// Without a shown form page there is nothing to go forward from, so the action then does
		// nothing.
		if (TaxManager.getInstance().getCurrentFormPage() != null) {
			TaxManager.getInstance().getPublicConfig().goForward();
		}
	}
}
