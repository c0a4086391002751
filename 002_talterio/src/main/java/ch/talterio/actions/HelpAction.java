/*
 * Menu action that shows the manual through Start. It turns on the wait cursor over the main frame
 * and calls showManual inside a beginWork/endWork pair.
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

public class HelpAction extends MenuAction {

  private HelpAction() {
    super(
      "_menuItemAnleitung",
      "_menuItemAnleitungToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("help.png")));
  }


  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);
    
    AppContext.getInstance().beginWork();
    try {
      // A null CodeList is passed, so Start receives no code list to pick a section.
      Start.getInstance().showManual((CodeList)null);
    }
    finally {
      // endWork and the cursor reset sit in finally, so an exception while showing still closes
      // the work unit and clears the wait cursor.
      AppContext.getInstance().endWork();
      WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
    }
  }
}
