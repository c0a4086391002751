/*
 * Menu action that shows the page viewer dialog from Start and, if the user cancels, puts back the
 * zoom setting that was in effect before.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.ActionEvent;

public class ZoomAction extends MenuAction {

  private ZoomAction() {
    super(
      "_menuItemZoomGR",
      "_menuItemZoomToolTip");
  }


  protected void perform(ActionEvent inEvent) {
    // Zoom and fit-to-width are captured before the dialog opens, so a cancel can restore them.
    double currentZoom = Start.getInstance().getMainFrame().getZoom();
    boolean fitToWidth = Start.getInstance().isFitToWidth();

    int result = Start.getInstance().createPageViewer().showDialog();
    if (result == BaseDialog.CANCEL) {
      // In fit-to-width mode the zoom is restored as 0.0 rather than the saved number; any result
      // other than CANCEL leaves the current zoom as it is.
      if (fitToWidth) {
        Start.getInstance().getMainFrame().setZoom(0.0D);
      }
      else {
        Start.getInstance().getMainFrame().setZoom(currentZoom);
      }
    }
  }
}
