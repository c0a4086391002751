/*
 * Asks Start to create the options dialog with a null owner window and shows it; the Window cast
 * only gives the null its type.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class OptionsAction extends BaseAction {

  private OptionsAction() {
    super("_menuItemOptionen", "_menuItemOptionenToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    Start.getInstance().createOptionsDialog((Window) null).showDialog();
  }
}
