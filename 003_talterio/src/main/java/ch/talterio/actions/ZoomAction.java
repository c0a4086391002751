/*
 * Opens the zoom dialog and, if it is cancelled, puts back the zoom that was in effect before.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.ActionEvent;

public class ZoomAction extends BaseAction {
	/** Noargument constructor. */
	private ZoomAction() {
		super("_menuItemZoom", "_menuItemZoomToolTip");
	}

	protected void performAction(ActionEvent e) {

		//save previous zoom settings
		double prevZoom = Start.getInstance().getMainFrame().getZoom();
		boolean prevZoomFit = Start.getInstance().isZoomFit();

		int choice = Start.getInstance().getZoomHandler().showDialog();

		// Any other choice keeps whatever zoom the dialog left.
		if (choice == BaseDialog.CANCEL) {
			//Zoom gemaess vorheriger Einstellung setzen
			if(prevZoomFit){
				// When fit mode was on, setZoom(0) is used instead of the stored factor; otherwise
				// the exact previous factor is restored.
				Start.getInstance().getMainFrame().setZoom(0);
			}else{
				Start.getInstance().getMainFrame().setZoom(prevZoom);
			}
		}
	}
}
