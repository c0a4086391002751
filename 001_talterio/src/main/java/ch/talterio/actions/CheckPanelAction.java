package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Menüeintrag (mit Häkchen) der Prüfanzeige: blendet die Prüfresultate ein oder aus.
 */
public class CheckPanelAction extends BaseAction {

  private CheckPanelAction() {
    super("_menuItemPruefanzeige", "_menuItemPruefanzeigeToolTip");
  }

  @Override
  protected void performAction(final ActionEvent e) {
    Start.getInstance().showCheckPanel(!Start.getInstance().getMainFrame().isValidationVisible(), true, false);
  }
}
