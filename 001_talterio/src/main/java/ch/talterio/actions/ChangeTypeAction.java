/*
 * Menu action whose only work is to hand a dialog code to the Workflow singleton.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * mit diesem Menupunkt kann die Deklarationsart explizit gewechselt werden
 **/
public class ChangeTypeAction extends BaseAction {

  private ChangeTypeAction() {
    super("_menuItemWechselArt", "_menuItemWechselArtToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // The code is first mapped to a class name, and openDialogByClass opens the dialog by that
    // name.
    Workflow.getInstance().openDialogByClass(Workflow.getInstance().classNameForCode(Workflow.TYPE_DIALOG_CODE));
  }
}
