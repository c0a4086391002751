/*
 * Calls Start.saveAs on the current form while the main frame shows a wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

public class SaveAsAction extends BaseAction {

  public SaveAsAction() {
    super("_menuItemSpeichernUnter", "_menuItemSpeichernUnterToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    // No busy mode is entered here, unlike save; finally only resets the cursor, also when saveAs
    // throws.
    try {
      Start.getInstance().saveAs(Start.getInstance().getCurrentForm());
    } finally {
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
