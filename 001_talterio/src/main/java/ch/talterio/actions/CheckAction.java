/*
 * Menu action that toggles the check panel on the main frame.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Aktiviert Eingabeprüfung und Editiermodus.
 * 
 */
public class CheckAction extends BaseAction {

  private CheckAction() {
    super("_menuItemPruefen", "_menuItemPruefenToolTip", new ImageIcon(ResourceManager.getInstance().getResource("document_ok.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Asks for the opposite of the frame's current validation visibility, so repeated calls
    // alternate between showing and hiding; the two trailing flags are always true and false.
    Start.getInstance().showCheckPanel(!Start.getInstance().getMainFrame().isValidationVisible(), true, false);
  }
}
