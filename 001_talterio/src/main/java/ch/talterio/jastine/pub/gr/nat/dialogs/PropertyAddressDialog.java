/*
 * Modal dialog with OK and Cancel that edits the LA1_ColCOrt and LA1_ColCStrasse cells of the row
 * at index 6 of the data model's LA1_TblLiegenschaften table. The constructor builds the fields
 * and fetches that row, loads the stored values, then shows the dialog itself, so it returns only
 * after the dialog closes. Key releases in either field re-check that both are non-empty before OK
 * is enabled. OK writes both texts back to the row, and Cancel leaves it unchanged.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.border.TitledBorder;

/**
 * Dialog, um Liegenschaftsadresse zu erfassen
 * Dei Eingabe wird geprüft, dann wird in der Tabelle LA1_TblLiegenschaften (Zeile 6,
 *  Spalten: Ort und Strasse) gespeichert
 */

public class PropertyAddressDialog extends BaseDialog {
  private GridBagConstraints labelConstraints = new GridBagConstraints();
  private GridBagConstraints fieldConstraints = new GridBagConstraints();
  private BasePanel contentPanel = new BasePanel();

  TextLabel municipalityLabel = null; //Gemeinde
  TextLabel streetLabel = null; // Strasse
  InputField cityField = null; //Gemeinde
  InputField streetField = null; // Strasse

  /**
   * Row fetched in buildFields; loadValues and onOk depend on it being set there first.
   */
  Item propertyRow = null;

  public PropertyAddressDialog(JFrame owner) {
    super(owner, "_ProgramName");

    // set dialog properties
    setResizable(false);
    setButtons(OK | CANCEL);
    // Modal, so the show() call at the end of the constructor blocks until the user closes the
    // dialog.
    setModal(true);

    // build all fields
    buildFields();

    // load persistent values
    loadValues();

    // pack the dialog
    setLocationRelativeTo(owner);
    pack();

    // display dialog
    show();
  }

  private void buildFields() {
    // define common insets
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2, 2, 2, 2);
    // fieldConstraints keeps the default NONE fill, so the fields stay at their set size. A
    // gridwidth of 0 ends each row after a field, giving one label-field pair per row.
    fieldConstraints.insets = new Insets(2, 2, 2, 2);
    fieldConstraints.gridwidth = 0;
    fieldConstraints.weightx = 1.0d;
    // create fields
    municipalityLabel = new TextLabel("_DlgLiegenschaftGemeinde");
    streetLabel = new TextLabel("_DlgLiegenschaftStrasse");

    cityField = new InputField();
    // Both fields use cityField's 150x20 minimum as their minimum and preferred size.
    cityField.setMinimumSize(new Dimension(150,20));
    cityField.setPreferredSize(cityField.getMinimumSize());
    streetField = new InputField();
    streetField.setMinimumSize(cityField.getMinimumSize());
    streetField.setPreferredSize(cityField.getMinimumSize());


    // Validate ok button state on any key released
    cityField.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        }
      @Override
      public void keyReleased(KeyEvent e) {
          updateOkState();
        }
      @Override
      public void keyTyped(KeyEvent e) {
        }
     });
    streetField.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        }
      @Override
      public void keyReleased(KeyEvent e) {
          updateOkState();
        }
      @Override
      public void keyTyped(KeyEvent e) {
        }
     });

    // get item for persistance
    propertyRow = ( (Table) ch.talterio.jastine.AppContext.getInstance().getDataModel().getElement("LA1_TblLiegenschaften")).getRowAt(6);

    // add fields to panel
    contentPanel.setLayout(new GridBagLayout());
    contentPanel.add(municipalityLabel, labelConstraints);
    contentPanel.add(cityField, fieldConstraints);
    contentPanel.add(streetLabel, labelConstraints);
    contentPanel.add(streetField, fieldConstraints);

    contentPanel.setBorder(new TitledBorder(ch.talterio.jfw.TextResources.getInstance().getText("_DlgLiegenschaftBorder")));

    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  private void loadValues() {
    // load persistent values
    cityField.setText(propertyRow.getCell("LA1_ColCOrt").getValue());
    streetField.setText(propertyRow.getCell("LA1_ColCStrasse").getValue());
    // Sets the initial OK state from the loaded values; an empty stored street leaves OK disabled
    // until one is typed.
    updateOkState();
  }

  /**
   * Copies both field texts into the row as typed, without trimming, and lets the dialog close.
   */
  @Override
  public boolean onOk() {
    // update persistent values
    propertyRow.getCell("LA1_ColCOrt").setValue(cityField.getText());
    propertyRow.getCell("LA1_ColCStrasse").setValue(streetField.getText());

    return true;
  }

  @Override
  public boolean onCancel() {
    return true;
  }

  private void updateOkState() {
    // Only the empty string counts as missing, so a field holding just a space still enables OK.
    if(!cityField.getText().equals("") && !streetField.getText().equals("")){
      // enable ok-button
      getOkButton().setEnabled(true);
    }else{
      getOkButton().setEnabled(false);
    }
  }
}
