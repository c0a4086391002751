/*
 * Menu action bound to Ctrl+S that saves Start's current document through Start.saveDocument,
 * inside a beginWork/endWork pair and with the wait cursor shown on the main frame. OpenAction and
 * PrintAction read this action's enabled state to decide whether to ask about saving.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAction extends MenuAction {

  private SaveAction() {
    super(
      "_menuItemSpeichern",
      "_menuItemSpeichernToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("disk_blue.png")));

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);

    AppContext.getInstance().beginWork();
    try {
      // The document is fetched at click time, so whatever getCurrentDocument returns at that
      // moment is what gets saved.
      Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
    }
    finally {
      // In finally, so a failing save still ends the work unit and removes the wait cursor.
      AppContext.getInstance().endWork();
      WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
    }
  }
}
