/*
 * Menu action with label, tooltip and icon that opens, through the Workflow singleton, the class
 * Workflow maps to code 13; OpenAction also triggers it with a null event.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PersonalienAction extends MenuAction {

  private PersonalienAction() {
    super(
      "_menuItemPersonalien",
      "_menuItemPersonalienToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("mandant.gif")));
  }


  protected void perform(ActionEvent inEvent) {
    Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(13));
  }
}
