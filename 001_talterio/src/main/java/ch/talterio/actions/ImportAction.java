/*
 * Import menu action that starts a new tax return with no files preselected.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

public class ImportAction extends BaseAction {

  private ImportAction() {
    super("_menuItemImport", "_menuItemImpoertToolTip", (Icon) null);
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Passes no files; the cast only gives the null its File[] type.
    Start.getInstance().newTaxReturn((File[]) null);
  }
}
