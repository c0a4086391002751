/*
 * Menu action with no icon that calls Start.handleDroppedFiles with a null file array, reusing the
 * drop-handling path without any files given.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

public class ImportAction extends MenuAction {

  private ImportAction() {
    super(
      "_menuItemImport",
      "_menuItemImpoertToolTip",
      (Icon)null);
  }


  protected void perform(ActionEvent inEvent) {
    Start.getInstance().handleDroppedFiles((File[])null);
  }
}
