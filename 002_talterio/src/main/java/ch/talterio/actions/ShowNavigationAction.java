/*
 * Menu action that shows or hides the form panel of the main window.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.ApplicationWindow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Blendet das Panel unter dem Formularbaum ein oder aus.
 */
public class ShowNavigationAction extends MenuAction {

  private ShowNavigationAction() {
    super("_menuItemNavigation", "_menuItemNavigationToolTip");
  }

  protected void perform(ActionEvent inEvent) {
    ApplicationWindow window = Start.getInstance().getMainFrame();
    // The panel counts as hidden when it has no parent, so the new visibility is true exactly when
    // it is currently detached.
    window.setFormPanelVisible(window.getFormPanel().getParent() == null);
  }
}
