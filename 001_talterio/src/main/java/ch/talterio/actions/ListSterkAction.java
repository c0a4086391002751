/*
 * Opens a new list dialog owned by the main frame on each call; the menu text comes from the
 * listSterk.menuTitle key.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.export.ListSterkDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Show list Sterk action.
 */
public class ListSterkAction extends BaseAction {

  private ListSterkAction() {
    super("listSterk.menuTitle");
  }

  protected void performAction(final ActionEvent e) {
    new ListSterkDialog(Start.getInstance().getMainFrame()).showDialog();
  }
}
