/*
 * Field action built from a form entry: it shows the entry's label and, when performed, dispatches
 * a process request for the entry's code under a wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.FormEntry;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jfw.action.FieldAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

public class CodeAction extends FieldAction {

  /**
   * Taken once from the entry at construction; later changes to the entry are not seen.
   */
  private String code;
  
  private CodeAction(FormEntry inEntry) {
    super(inEntry.getLabel());
    
    code = inEntry.getCode();
  }

  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);

    ProcessRequest request = new ProcessRequest(1, code, 1);
    AppContext.getInstance().getDispatcher().dispatch(null, request);
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
  }
  

}
