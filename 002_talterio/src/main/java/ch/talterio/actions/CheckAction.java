/*
 * Menu action with label, tooltip and icon that switches the main frame's preview and validation
 * mode.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CheckAction extends MenuAction {

  private CheckAction() {
    super(
      "_menuItemPruefen",
      "_menuItemPruefenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("document_ok.png")));
  }


  protected void perform(ActionEvent inEvent) {
    // The first argument is true exactly when the main frame's validation panel is currently
    // hidden; the other two arguments are fixed at true and false.
    Start.getInstance().setPreviewMode(!Start.getInstance().getMainFrame().getValidationPanel().isVisible(), true, false);
  }
}
