/*
 * Menu action with label, tooltip and icon that, under a wait cursor, dispatches the fixed "HA"
 * process request with no preceding request.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class TaxReturnAction extends MenuAction {

  private TaxReturnAction() {
    super(
      "_menuItemSteuererklaerung",
      "_menuItemSteuererklaerungToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("document.png")));
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);

    // The same request OpenAction dispatches after a successful exportDocument; here it is sent
    // without any save check.
    ProcessRequest request = new ProcessRequest(1, "HA", 1);
    AppContext.getInstance().getDispatcher().dispatch(null, request);
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
  }
}
