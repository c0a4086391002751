package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.ApplicationFrame;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Blendet die Beilagen unter der Formularliste ein oder aus.
 */
public class ShowNavigationAction extends MenuAction {

  private ShowNavigationAction() {
    super("_menuItemNavigation", "_menuItemNavigationToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    ApplicationFrame frame = Start.getInstance().getMainFrame();
    frame.setFormViewVisible(frame.getFormView().getParent() == null);
  }
}
