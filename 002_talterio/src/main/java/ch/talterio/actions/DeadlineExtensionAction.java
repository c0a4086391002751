/*
 * Menu action that, under a wait cursor, dispatches a pair of process requests: one describing the
 * currently open case, and a fixed one for code "FR".
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

public class DeadlineExtensionAction extends MenuAction {

  private DeadlineExtensionAction() {
    super(
      "_menuItemFristerstreckung",
      "_menuItemFristerstreckungToolTip");
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);

    // Header code and period are read from AppContext at click time, so the request always
    // reflects the case open at that moment.
    ProcessRequest request = new ProcessRequest(1,
    											AppContext.getInstance().getCase().getForm().getHeader().getCode(),
    											AppContext.getInstance().getCase().getPeriod());
    ProcessRequest request2 = new ProcessRequest(1, "FR", 1);
    // The case request goes in as the first argument, where most other actions here pass null.
    AppContext.getInstance().getDispatcher().dispatch(request, request2);
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
  }
  

}
