/*
 * Opens the personal data dialog over the main frame and hands its outcome to Workflow; a new
 * MasterDataDialog is created for every invocation.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Klasse um den Dialog für Personalien einer Steuererklärung zu öffnen
 */
public class PersonalienAction extends BaseAction {

  public PersonalienAction() {
    super("_menuItemPersonalien", "_menuItemPersonalienToolTip", new ImageIcon(ResourceManager.getInstance().getResource("mandant.gif")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    final MasterDataDialog s = new MasterDataDialog(Start.getInstance().getMainFrame());
    // The code returned by showDialog travels together with the dialog instance to dispatchResult;
    // this class does no handling of the result itself.
    final int actionCode = s.showDialog();
    Workflow.getInstance().dispatchResult(s, actionCode);
  }
}
