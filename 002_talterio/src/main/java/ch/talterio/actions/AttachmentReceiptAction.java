/*
 * Menu action that shows the attachments form through Start. It turns on the wait cursor over the
 * main frame and opens the form inside a beginWork/endWork pair.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeList;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AttachmentReceiptAction extends MenuAction {

  private AttachmentReceiptAction() {
    super(
      "_menuItemQuittungBeilagenAufstellung",
      new ImageIcon(ResourceLoader.getInstance().getResource("document.png")));
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);
    
    AppContext.getInstance().beginWork();
    try {
      // A null CodeList is passed, so Start receives no code list to narrow the form.
      Start.getInstance().showAttachmentsForm((CodeList)null);
    }
    finally {
      // endWork and the cursor reset sit in finally, so an exception from the form still closes
      // the work unit and clears the wait cursor.
      AppContext.getInstance().endWork();
      WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
    }
  }
}
