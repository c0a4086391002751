package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

/**
 * Saves the current document under a new name: Start.openDocument lets the user choose the file
 * (DocumentManager.open, "save as") and saves the document there.
 */
public class SaveAsAction extends MenuAction {

  private SaveAsAction() {
    super(
      "_menuItemSpeichernUnter",
      "_menuItemSpeichernUnterToolTip");
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);
    try {
      // The cursor is reset in finally, so an exception during saving does not leave the wait
      // cursor on.
      Start.getInstance().openDocument(Start.getInstance().getCurrentDocument());
    }
    finally {
      WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
    }
  }
}
