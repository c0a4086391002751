/*
 * Menu action with only a label key that creates the CSV export dialog over the main frame and
 * shows it.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.dialogs.csvexport.CsvExportDialog;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

public class ListSterkAction extends MenuAction {

  private ListSterkAction() {
    super(
      "listSterk.menuTitle");
  }


  protected void perform(ActionEvent inEvent) {
    CsvExportDialog dlg = new CsvExportDialog(Start.getInstance().getMainFrame());
    dlg.showDialog();
  }
}
