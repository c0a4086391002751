/*
 * Menu action with the forms.png icon that calls Start.setPreviewMode to switch preview mode off.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Verlässt die Prüfansicht und zeigt die Formularansicht mit der Übersicht der Formulare.
 */
public class FormsOverviewAction extends MenuAction {

  private FormsOverviewAction() {
    super(
      "_menuItemFormularuebersicht",
      "_menuItemFormularuebersichtToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("forms.png")));
  }

  protected void perform(ActionEvent inEvent) {
    // The first argument, false, turns preview mode off; the same three flags are passed on every
    // call.
    Start.getInstance().setPreviewMode(false, true, false);
  }
}
