/*
 * Opens the zoom dialog and, if it is cancelled, restores the zoom that applied before it opened.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.ActionEvent;

/**
 * Zoom Action.
 */
public class ZoomAction extends BaseAction {

  /**
   * Konstruktor
   */
  private ZoomAction() {
    super("_menuItemZoomGR", "_menuItemZoomToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    final double currentZoomFactor = Start.getInstance().getMainFrame().getZoom();
    // Both values are captured before the dialog is shown, since the cancel branch restores from
    // them.
    final boolean wasZoomingFit = Start.getInstance().isAutoZoom();

    final int result = Start.getInstance().getZoomDialog().showDialog();

    if (result == BaseDialog.CANCEL) {
      if (wasZoomingFit) {
        // When auto zoom was on, 0 is set rather than the old factor; otherwise the saved factor,
        // e.g. 1.5, is set back.
        Start.getInstance().getMainFrame().setZoom(0d);
      } else {
        Start.getInstance().getMainFrame().setZoom(currentZoomFactor);
      }
    }
  }
}
