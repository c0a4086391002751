/*
 * Print action, bound to Ctrl+P, that fetches the page registered under Workflow's print code from
 * the page controller and lets Workflow handle it as the current page.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PrintAction extends BaseAction {

  public PrintAction() {
    super("_menuItemDrucken", "_menuItemDruckenToolTip", new ImageIcon(ResourceManager.getInstance().getResource("printer.png")));
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Busy mode spans only this handling; begin and end are paired around the single call.
    Application.getInstance().beginBusy();
    Workflow.getInstance().handleCurrentPage(Application.getInstance().getPageController().getPage(Workflow.PRINT_CODE));
    Application.getInstance().endBusy();
  }
}
