/*
 * Menu action that opens the address dialog over the main frame on a chosen tab and hands the
 * dialog's result to Workflow. It uses the same label and tooltip keys as PersonalienAction but a
 * different icon.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.address.AddressDialog;
import ch.talterio.jastine.pub.gr.jur.address.CompanyRegistrationDialog;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PersonalienSelectAction extends MenuAction {

  private PersonalienSelectAction() {
    super(
      "_menuItemPersonalien",
      "_menuItemPersonalienToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("users1.png")));
  }


  protected void perform(ActionEvent inEvent) {
    AppContext.getInstance().beginWork();
    CompanyRegistrationDialog dialog = new AddressDialog(Start.getInstance().getMainFrame()); 
    // The event's action command picks the starting tab. "2" selects index 2, while a null event,
    // a null command or non-numeric text leave it at 0, because parseInt throws
    // NumberFormatException for null and for non-numbers.
    int index = 0;
    if (inEvent != null) {
      try {
        index = Integer.parseInt(inEvent.getActionCommand());
      }
      catch (NumberFormatException nfex) {}
    }
    dialog.getTabbedPane().setSelectedIndex(index);
    int result = dialog.showDialog(); 
    
    // Both the dialog and its return value go to Workflow, so this action does not act on the
    // result itself.
    Workflow.getInstance().dispatchResult(dialog, result);
  }
}
