/*
 * Action with an empty name and an info icon that opens the support e-mail dialog for the master
 * data dialog it was given.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.dialogs.SupportEMailDialog;
import ch.talterio.jastine.pub.gr.nat.masterdata.MasterDataDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class GemeindeInfoAction extends BaseAction {

  /**
   * Stays null when the private no-argument constructor runs alone; the public constructor chains
   * to it and then stores the dialog.
   */
  private MasterDataDialog personalien = null;

  public GemeindeInfoAction(final MasterDataDialog personalien) {
    this();
    this.personalien = personalien;
  }

  private GemeindeInfoAction() {
    super("", "_UserInfoGemeinde", new ImageIcon(ResourceManager.getInstance().getResource("information2_16.png")));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    new SupportEMailDialog(personalien).showDialog();
  }
}
