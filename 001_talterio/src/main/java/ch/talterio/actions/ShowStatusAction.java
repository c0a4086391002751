package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Blendet die Statusleiste des Hauptfensters ein oder aus.
 */
public class ShowStatusAction extends MenuAction {

  private ShowStatusAction() {
    super("_menuItemStatusleiste", "_menuItemStatusleisteToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    Start.getInstance().getStatusBar().setVisible(!Start.getInstance().getStatusBar().isVisible());
    Start.getInstance().getMainFrame().revalidate();
  }
}
