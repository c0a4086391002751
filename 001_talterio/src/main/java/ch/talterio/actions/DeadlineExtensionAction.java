/*
 * Menu action that builds a new deadline extension dialog, owned by the main frame, on each call,
 * so no dialog instance is kept between calls.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.DeadlineExtensionDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Zeigt den Dialog für die Fristerstreckung an.
 */
public class DeadlineExtensionAction extends BaseAction {

  private DeadlineExtensionAction() {
    super("_menuItemFristerstreckung", "_menuItemFristerstreckungToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    final DeadlineExtensionDialog dd = new DeadlineExtensionDialog(Start.getInstance().getMainFrame());
    // The value returned by showDialog is not used here.
    dd.showDialog();
  }
}
