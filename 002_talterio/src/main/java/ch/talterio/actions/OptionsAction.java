/*
 * Menu action that asks Start for a window helper, passing a null owner window, and shows the
 * dialog it returns.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class OptionsAction extends MenuAction {

  private OptionsAction() {
    super(
      "_menuItemOptionen",
      "_menuItemOptionenToolTip");
  }


  protected void perform(ActionEvent inEvent) {
    Start.getInstance().createWindowHelper((Window)null).showDialog();
  }
}
