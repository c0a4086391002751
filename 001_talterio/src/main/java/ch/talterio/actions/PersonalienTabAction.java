/*
 * Opens a confirmable variant of the personal data dialog with a chosen tab preselected, inside
 * the application's busy mode, and passes the dialog and its result to Workflow.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.dialogs.ConfirmableDialog;
import ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PersonalienTabAction extends BaseAction {

  private PersonalienTabAction() {
    super("_menuItemPersonalien", "_menuItemPersonalienToolTip", new ImageIcon(ResourceManager.getInstance().getResource("users1.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    Application.getInstance().beginBusy();
    final MasterDataDialog s = new ConfirmableDialog(Start.getInstance().getMainFrame());
    // Tab index defaults to 0, the first tab.
    int selectedIndex = 0;
    // evaluate the optional action command and identify the tab
    if (e != null) {
      try {
        // The event's action command may carry the tab index as text, e.g. "2" selects the third
        // tab; a null command or a non-numeric one such as "x" makes parseInt throw, which leaves
        // the index at 0.
        selectedIndex = Integer.parseInt(e.getActionCommand());
      } catch (final NumberFormatException ex) {
      }
    }
    s.getTabs().setSelectedIndex(selectedIndex);
    final int actionCode = s.showDialog();
    Workflow.getInstance().dispatchResult(s, actionCode);
    Application.getInstance().endBusy();
  }
}
