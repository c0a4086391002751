/*
 * Clears MDT_DSterkAbgeschlossen in StaticElements, then calls tryOpenRecord on the current record
 * under a wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.CursorUtil;

import java.awt.event.ActionEvent;

public class SaveAsAction extends BaseAction {

	private SaveAsAction() {
		super("_menuItemSpeichernUnter");
	}

	protected void performAction(ActionEvent e) {
		// The value is cleared before and outside the try, so it stays cleared even when
		// tryOpenRecord throws.
		Application.getApplication().getTaxModel().getElement("StaticElements").setValue("MDT_DSterkAbgeschlossen", null);

		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		try {
			Start.getInstance().tryOpenRecord(Start.getInstance().getRecord());
		} finally {
			CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
		}

	}
}
