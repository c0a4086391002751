/*
 * Shows and edits the type, location, years and Steuerwert of one property row inside a
 * PropertyEntryDialog, which supplies the current row, the reference year and the other panels.
 * The constructor builds the visible layout once through getMainPanel, and each widget is created
 * lazily by its getter the first time it is reached. loadFromModel copies cells of the
 * controller's current Item into the widgets, validateInput checks them and stops at the first
 * failure, and saveToModel writes them back and recalculates the row's form. Changes of the type
 * combo switch the dialog's other panels on or off, and changes of the canton combo make the value
 * panel recalculate.
 */
package ch.talterio.jastine.pub.gr.nat.property;

import ch.talterio.forms.engine.CalculatedForm;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.tools.DayCounter;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.dialogs.NumberField;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.gui.TextFieldUtil;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.types.AttachmentTypeModel;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Translator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A property panel used to enter properties
 */
public class PropertyPanel extends BasePropertyPanel {

  /**
   * Each widget field stays null until its getter first builds it, so code in this class reaches
   * widgets through the getters rather than the fields to be sure they exist.
   */
  private BasePanel mainPanel = null;
  private TextLabel artLabel = null;

  private BasePanel headerPanel = null;
  private BasePanel leftFieldsPanel = null;
  private BasePanel rightFieldsPanel = null;

  private TextLabel kantonLabel = null;
  private TextLabel spacerLabel = null;
  private TextField gemeindeField = null;
  private TextLabel strasseLabel = null;
  private TextLabel gemeindeLabel = null;
  private TextField parzelleField = null;
  private TextLabel parzelleLabel = null;
  private TextField strasseField = null;
  private TextField nameField = null;
  private TextField shareField = null;
  private TextField remarkField = null;
  private CheckBox aufschubBox = null;
  private CheckBox selbstbewohntBox = null;
  private TextLabel baujahrLabel = null;
  private TextField baujahrField = null;
  private BasePanel schaetzungsjahrPanel = null;
  private TextLabel schaetzungsjahrLabel = null;
  private TextField schjahrField = null;
  private BasePanel baujahrPanel = null;
  private TextLabel steuerwertLabel = null;
  private NumberField steuerwertField = null;

  private ComboBox artCombo = null;
  private ComboBox kantonCombo = null;
  private TextLabel baujahrSpacer = null;

  /**
   * Code of the type entry that isArtUnset treats as unset; it is compared with the trimmed code,
   * so a code of "00 " matches too.
   */
  private final String noCode = "00";

  /**
   * Owning dialog, set once in the constructor; it supplies the current row, the reference year,
   * the value panel, setPanelsEnabled and the parent for validation messages.
   */
  private PropertyEntryDialog controller = null;
  private Item model = null;
  private TextLabel steuerwertSpacer = null;
  private TextLabel rightSpacer = null;

  /**
   * Builds the whole visible layout before returning, so every widget reached from getMainPanel
   * exists afterwards; the name, share and remark fields are still created only when their getters
   * are first called.
   */
  public PropertyPanel(PropertyEntryDialog aController) {
    super();
    this.controller = aController;
    initLayout();
  }

  private void initLayout() {
    TitledBorder titledBorder = BorderFactory.createTitledBorder(
        null,
        Translator.getInstance().translate("_AngabenZurLiegenschaft"),
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        null,
        null);
    // With BorderLayout the main panel at NORTH keeps its preferred height when the dialog gives
    // this panel more vertical room.
    this.setLayout(new BorderLayout());
    this.setBorder(titledBorder);
    this.add(this.getMainPanel(), BorderLayout.NORTH);
  }

  /**
   * Returns true only when an entry is selected and its trimmed code equals noCode; with no
   * selection or a null code it returns false, so an empty combo counts as set here and is caught
   * instead by validateInput.
   */
  public boolean isArtUnset() {
    if (getArtCombo().getSelectedItem() == null)
      return false;
    String code = ((AttachmentType)getArtCombo().getSelectedItem()).getCode();
    if (code != null && noCode.equals(code.trim()))
      return true;
    else
      return false;
  }

  /**
   * Locks or unlocks the two year fields and both check boxes; locking also empties them through
   * clearFields(false), leaving the combos, address fields and Steuerwert untouched. Unlocking
   * restores nothing that was cleared.
   */
  public void setFieldsEditable(boolean toSet) {
    getBaujahrField().setEditable(toSet);
    getSchjahrField().setEditable(toSet);
    getAufschubBox().setEnabled(toSet);
    getSelbstbewohntBox().setEnabled(toSet);
    if (!toSet) {
      this.clearFields(false);
    }
  }

  /**
   * The year fields and check boxes are reset on every call; deepMode additionally clears both
   * combo selections and empties the street, Gemeinde, Parzelle and Steuerwert fields. The name,
   * share and remark fields are never touched here.
   */
  public void clearFields(boolean deepMode) {
    getBaujahrField().setText(null);
    getSchjahrField().setText(null);
    getAufschubBox().setSelected(false);
    getSelbstbewohntBox().setSelected(false);
    if (deepMode) {
      getArtCombo().setSelectedIndex(-1);
      getKantonCombo().setSelectedIndex(-1);
      getStrasseField().setText(null);
      getGemeindeField().setText(null);
      getParzelleField().setText(null);
      getSteuerwertField().setText(null);
    }
  }

  /**
   * Reads the controller's current row and casts each numeric cell to int, so fractional stored
   * values are truncated; type and canton are restored by type index, not by code.
   */
  public void loadFromModel() {
    getArtCombo().setSelectedTypeIndex((int)this.getModel().getCell("LA1_ColNAArt").getNumber());
    int kantonIndex = (int)this.getModel().getCell("LA1_ColNAKt").getNumber();
    // fall back to index 1 when no canton is stored
    if (kantonIndex == 0) {
      kantonIndex = 1;
    }
    getKantonCombo().setSelectedTypeIndex(kantonIndex);

    getGemeindeField().setTextValue(this.getModel().getCell("LA1_ColCAGemeinde").getString());
    getStrasseField().setTextValue(this.getModel().getCell("LA1_ColCAStrasse").getString());
    getParzelleField().setTextValue(this.getModel().getCell("LA1_ColCAParzelle").getString());
    // A check box is selected only when the cell's integer value is exactly 1; 0, 2 or any other
    // value leaves it cleared.
    getAufschubBox().setSelectedValue((int)this.getModel().getCell("LA1_ColBAufschub").getNumber() == 1);
    getSelbstbewohntBox().setSelectedValue((int)this.getModel().getCell("LA1_ColBASelb").getNumber() == 1);
    // A year of 0 or less means none is stored, and the field is then left as it was rather than
    // emptied, so an earlier value remains unless clearFields ran first. A stored 1985.0 becomes
    // the text "1985".
    if ((int)this.getModel().getCell("LA1_ColNABaujahr").getNumber() > 0) {
      getBaujahrField().setTextValue(String.valueOf((int)this.getModel().getCell("LA1_ColNABaujahr").getNumber()));
    }
    if ((int)this.getModel().getCell("LA1_ColNASchjahr").getNumber() > 0) {
      getSchjahrField().setTextValue(String.valueOf((int)this.getModel().getCell("LA1_ColNASchjahr").getNumber()));
    }
    // Unlike the year cells, the Steuerwert is handed to the field even when it is 0.
    getSteuerwertField().setValue(new Double(this.getModel().getCell("LA1_ColNASteuerwert").getNumber()));
  }

  /**
   * Writes every widget back into the current row's cells, passing false as the second setValue
   * argument each time, and calls recalculate on the row's form once after the last cell; the form
   * is cast to CalculatedForm, so the row must belong to one. Type and canton each store the
   * selected type index as a number and, alongside it, a string taken from the registry entry at
   * that same index.
   */
  public void saveToModel() {
    ((ModelField)getModel().getCell("LA1_ColNAArt")).setValue(new Double(getArtCombo().getSelectedTypeIndex()), false);
    // The "Liegenschaftenart" list is indexed with the combo's type index, so the combo model and
    // this list must keep the same order for the stored code to match the shown entry.
    AttachmentType type =
        (AttachmentType)AppContext.getInstance().getTypeRegistry().getAttachmentTypes("Liegenschaftenart").get(getArtCombo().getSelectedTypeIndex());
    ((ModelField)getModel().getCell("LA1_ColCAArt")).setValue(type.getCode(), false);
    ((ModelField)getModel().getCell("LA1_ColNAKt")).setValue(new Double(getKantonCombo().getSelectedTypeIndex()), false);

    // Same index alignment for the "Kanton" list, but the canton stores the entry's key rather
    // than its code. The text fields that follow are stored as raw text, the check boxes as
    // numbers through PathUtil.toNumber, and the Baujahr, Schaetzungsjahr and Steuerwert texts
    // through parseDoubleObject.
    AttachmentTypes kantone =
        AppContext.getInstance().getTypeRegistry().getAttachmentTypes("Kanton");
    ((ModelField)getModel().getCell("LA1_ColCAKt")).setValue(((AttachmentType)kantone.get(getKantonCombo().getSelectedTypeIndex())).getKey(), false);

    ((ModelField)getModel().getCell("LA1_ColCAGemeinde")).setValue(getGemeindeField().getText(), false);
    ((ModelField)getModel().getCell("LA1_ColCAStrasse")).setValue(getStrasseField().getText(), false);
    ((ModelField)getModel().getCell("LA1_ColCAParzelle")).setValue(getParzelleField().getText(), false);
    ((ModelField)getModel().getCell("LA1_ColBAufschub")).setValue(new Double(PathUtil.toNumber(getAufschubBox().isSelected())), false);
    ((ModelField)getModel().getCell("LA1_ColBASelb")).setValue(new Double(PathUtil.toNumber(getSelbstbewohntBox().isSelected())), false);

    // no years are stored for the "00" property type
    if (isArtUnset()) {
      ((ModelField)getModel().getCell("LA1_ColNABaujahr")).setValue(new Double(0), false);
      ((ModelField)getModel().getCell("LA1_ColNASchjahr")).setValue(new Double(0), false);
    } else {
      ((ModelField)getModel().getCell("LA1_ColNABaujahr")).setValue(parseDoubleObject(getBaujahrField().getText()), false);
      ((ModelField)getModel().getCell("LA1_ColNASchjahr")).setValue(parseDoubleObject(getSchjahrField().getText()), false);
    }

    ((ModelField)getModel().getCell("LA1_ColNASteuerwert")).setValue(parseDoubleObject(getSteuerwertField().getText()), false);
    ((CalculatedForm)getModel().getForm()).recalculate();
  }

  /**
   * Wraps the header panel in a single GridBag cell that fills both ways with 2-pixel side insets;
   * later calls return the same panel.
   */
  private BasePanel getMainPanel() {
    if (mainPanel == null) {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();

      mainPanel = new BasePanel();
      mainPanel.setLayout(new GridBagLayout());

      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(0, 2, 0, 2);

      mainPanel.add(this.getHeaderPanel(), gridBagConstraints);
    }
    return mainPanel;
  }

  /**
   * The left fields sit in column 0 without weight and the right fields in column 1 with weightx
   * 1.0, so all spare horizontal space goes to the right column.
   */
  private BasePanel getHeaderPanel() {
    if (headerPanel == null) {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      GridBagConstraints leftConstraints = new GridBagConstraints();
      headerPanel = new BasePanel();
      headerPanel.setLayout(new GridBagLayout());
      leftConstraints.anchor = GridBagConstraints.WEST;
      leftConstraints.gridx = 0;
      leftConstraints.gridy = 0;
      leftConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 1.0;
      headerPanel.add(this.getLeftFieldsPanel(), leftConstraints);
      headerPanel.add(this.getRightFieldsPanel(), gridBagConstraints);
    }
    return headerPanel;
  }

  /**
   * Row 0 holds the type label and the combo spanning columns 1 and 2; row 1 the canton label,
   * combo and a spacer in column 2 whose weightx 1.0 takes the row's slack; row 2 the street label
   * and field spanning two columns; row 3 the Baujahr label, Baujahr panel and Schaetzungsjahr
   * panel; row 4 both check boxes.
   */
  private BasePanel getLeftFieldsPanel() {
    if (leftFieldsPanel == null) {
      GridBagConstraints schaetzungsjahrConstraints = new GridBagConstraints();
      GridBagConstraints baujahrPanelConstraints = new GridBagConstraints();
      GridBagConstraints baujahrLabelConstraints = new GridBagConstraints();
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      baujahrLabel = new TextLabel("_LblBaujahrObli");
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      strasseLabel = new TextLabel("_LblStrasseNr");
      spacerLabel = new TextLabel(" ");
      kantonLabel = new TextLabel("_LblKantonObli");
      artLabel = new TextLabel("_LblArtLiegenschaftObli");
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      GridBagConstraints artLabelConstraints = new GridBagConstraints();
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      leftFieldsPanel = new BasePanel();
      leftFieldsPanel.setLayout(new GridBagLayout());
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.insets = new Insets(2, 2, 2, 20);
      gridBagConstraints5.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints5.gridx = 2;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.weightx = 1.0;
      gridBagConstraints5.insets = new Insets(2, 0, 2, 0);
      gridBagConstraints5.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.insets = new Insets(2, 2, 2, 20);
      baujahrLabelConstraints.anchor = GridBagConstraints.WEST;
      baujahrLabelConstraints.gridx = 0;
      baujahrLabelConstraints.gridy = 3;
      baujahrLabelConstraints.insets = new Insets(2, 2, 2, 20);
      schaetzungsjahrConstraints.gridx = 2;
      schaetzungsjahrConstraints.gridy = 3;
      schaetzungsjahrConstraints.fill = GridBagConstraints.BOTH;
      baujahrPanelConstraints.fill = GridBagConstraints.BOTH;
      baujahrPanelConstraints.gridx = 1;
      baujahrPanelConstraints.gridy = 3;
      baujahrPanelConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.insets = new Insets(2, 2, 2, 20);
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 4;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.insets = new Insets(2, 0, 2, 2);
      gridBagConstraints3.gridwidth = 4;
      gridBagConstraints12.gridx = 1;
      gridBagConstraints12.gridy = 2;
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.insets = new Insets(2, 2, 2, 20);
      gridBagConstraints12.gridwidth = 2;
      gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
      artLabelConstraints.gridx = 0;
      artLabelConstraints.gridy = 0;
      artLabelConstraints.anchor = GridBagConstraints.WEST;
      artLabelConstraints.insets = new Insets(5, 2, 2, 23);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 2, 2, 20);
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      leftFieldsPanel.add(artLabel, artLabelConstraints);
      leftFieldsPanel.add(this.getAufschubBox(), gridBagConstraints3);
      // GridBagLayout keeps its own copy of the constraints when a component is added, so changing
      // gridx afterwards affects only the next add: the second check box starts at column 1 of row
      // 4.
      gridBagConstraints3.gridx = 1;
      leftFieldsPanel.add(this.getSelbstbewohntBox(), gridBagConstraints3);
      leftFieldsPanel.add(this.getArtCombo(), gridBagConstraints);
      leftFieldsPanel.add(baujahrLabel, baujahrLabelConstraints);

      leftFieldsPanel.add(this.getSchaetzungsjahrPanel(), schaetzungsjahrConstraints);
      leftFieldsPanel.add(this.getBaujahrPanel(), baujahrPanelConstraints);
      leftFieldsPanel.add(spacerLabel, gridBagConstraints5);
      leftFieldsPanel.add(strasseLabel, gridBagConstraints1);
      leftFieldsPanel.add(this.getStrasseField(), gridBagConstraints12);

      leftFieldsPanel.add(kantonLabel, gridBagConstraints7);
      leftFieldsPanel.add(this.getKantonCombo(), gridBagConstraints4);
    }
    return leftFieldsPanel;
  }

  /**
   * Row 0 holds only an empty label, added first with relative position and a 5-pixel top inset
   * like the left panel's row 0; row 1 holds Gemeinde, row 2 Parzelle, row 3 Steuerwert, and row 4
   * a fixed-size spacer.
   */
  private BasePanel getRightFieldsPanel() {
    if (rightFieldsPanel == null) {
      rightSpacer = new TextLabel(" ");
      steuerwertSpacer = new TextLabel(" ");
      // A preferred size of 38 by 24 pixels gives row 4 a fixed minimum height below the
      // Steuerwert row.
      steuerwertSpacer.setPreferredSize(new Dimension(38, 24));
      GridBagConstraints steuerwertLabelConstraints = new GridBagConstraints();
      GridBagConstraints steuerwertFieldConstraints = new GridBagConstraints();
      GridBagConstraints parzelleFieldConstraints = new GridBagConstraints();
      GridBagConstraints steuerwertSpacerConstraints = new GridBagConstraints();
      steuerwertLabel = new TextLabel("_LblSteuerwertFrObli");
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      parzelleLabel = new TextLabel("_LblParzellenSTWEGNr");
      gemeindeLabel = new TextLabel("_LblGemeinde");
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      rightFieldsPanel = new BasePanel();
      rightFieldsPanel.setLayout(new GridBagLayout());
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.insets = new Insets(2, 2, 2, 20);
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;

      gridBagConstraints3.insets = new Insets(2, 2, 2, 10);
      steuerwertLabelConstraints.gridx = 0;
      steuerwertLabelConstraints.gridy = 3;
      steuerwertLabelConstraints.anchor = GridBagConstraints.WEST;
      steuerwertLabelConstraints.insets = new Insets(2, 2, 2, 20);
      steuerwertFieldConstraints.gridx = 1;
      steuerwertFieldConstraints.gridy = 3;
      steuerwertFieldConstraints.weightx = 1.0;
      steuerwertFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      steuerwertFieldConstraints.anchor = GridBagConstraints.WEST;
      // The 90-pixel right inset keeps the Steuerwert field short of the panel edge although it
      // fills horizontally with weightx 1.0.
      steuerwertFieldConstraints.insets = new Insets(2, 2, 2, 90);
      parzelleFieldConstraints.gridx = 1;
      parzelleFieldConstraints.gridy = 2;
      parzelleFieldConstraints.gridwidth = 2;
      parzelleFieldConstraints.anchor = GridBagConstraints.WEST;
      parzelleFieldConstraints.insets = new Insets(2, 2, 2, 10);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(2, 2, 2, 10);
      steuerwertSpacerConstraints.gridx = 0;
      steuerwertSpacerConstraints.gridy = 4;
      steuerwertSpacerConstraints.anchor = GridBagConstraints.WEST;
      steuerwertSpacerConstraints.insets = new Insets(2, 2, 2, 2);
      gridBagConstraints5.anchor = GridBagConstraints.WEST;
      gridBagConstraints5.insets = new Insets(5, 2, 2, 2);
      // init dummy row
      rightFieldsPanel.add(rightSpacer, gridBagConstraints5);
      rightFieldsPanel.add(this.getGemeindeField(), gridBagConstraints);
      rightFieldsPanel.add(parzelleLabel, gridBagConstraints3);
      rightFieldsPanel.add(this.getParzelleField(), parzelleFieldConstraints);
      rightFieldsPanel.add(this.getSteuerwertField(), steuerwertFieldConstraints);
      rightFieldsPanel.add(gemeindeLabel, gridBagConstraints4);
      rightFieldsPanel.add(steuerwertLabel, steuerwertLabelConstraints);
      rightFieldsPanel.add(steuerwertSpacer, steuerwertSpacerConstraints);
    }
    return rightFieldsPanel;
  }

  /**
   * Minimum, maximum and preferred sizes are all 200 by 20, so the layout keeps the field at
   * exactly that size; the Parzelle field below is sized the same way.
   */
  public TextField getGemeindeField() {
    if (gemeindeField == null) {
      gemeindeField = new TextField();
      gemeindeField.setMinimumSize(new Dimension(200, 20));
      gemeindeField.setMaximumSize(new Dimension(200, 20));
      gemeindeField.setPreferredSize(new Dimension(200, 20));
    }
    return gemeindeField;
  }

  public TextField getParzelleField() {
    if (parzelleField == null) {
      parzelleField = new TextField();
      parzelleField.setMinimumSize(new Dimension(200, 20));
      parzelleField.setMaximumSize(new Dimension(200, 20));
      parzelleField.setPreferredSize(new Dimension(200, 20));
    }
    return parzelleField;
  }

  /**
   * The property's name, the owner's share and a remark: fields the dialog keeps optional and
   * empties for a new property; the row has no columns for them, so they are not shown.
   */
  public TextField getNameField() {
    if (nameField == null)
      nameField = new TextField();
    return nameField;
  }

  public TextField getShareField() {
    if (shareField == null)
      shareField = new TextField();
    return shareField;
  }

  public TextField getRemarkField() {
    if (remarkField == null)
      remarkField = new TextField();
    return remarkField;
  }

  /**
   * The street field has no size hints; its width comes from the horizontal fill across two
   * columns in the left panel.
   */
  public TextField getStrasseField() {
    if (strasseField == null)
      strasseField = new TextField();
    return strasseField;
  }

  /**
   * Private, unlike the text field getters: outside code changes the check boxes only through
   * loadFromModel, clearFields and setFieldsEditable.
   */
  private CheckBox getSelbstbewohntBox() {
    if (selbstbewohntBox == null)
      selbstbewohntBox = new CheckBox("_LblDauerndSelbstbewohnt");
    return selbstbewohntBox;
  }

  private CheckBox getAufschubBox() {
    if (aufschubBox == null)
      aufschubBox = new CheckBox("_LblMitAufschub");
    return aufschubBox;
  }

  /**
   * Built on a LimitedDocument of 4 with four columns, and its minimum and maximum are pinned to
   * the preferred size so the layout never resizes it. On focus loss the text goes through
   * normalizeYearField.
   */
  public TextField getBaujahrField() {
    if (baujahrField == null) {
      baujahrField = new TextField(new LimitedDocument(4));
      TextFieldUtil.setColumns(baujahrField, 4);
      baujahrField.setMinimumSize(baujahrField.getPreferredSize());
      baujahrField.setMaximumSize(baujahrField.getPreferredSize());
      baujahrField.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent ev) {
          // Uses the field member rather than the event source; the member is already assigned by
          // the time the field can lose focus.
          normalizeYearField(baujahrField);
        }
      });
    }
    return baujahrField;
  }

  /**
   * The label is anchored EAST and carries weightx 1.0, so spare width in this sub-panel sits left
   * of the label and pushes label and year field to the right.
   */
  private BasePanel getSchaetzungsjahrPanel() {
    if (schaetzungsjahrPanel == null) {
      schaetzungsjahrLabel = new TextLabel("_LblSchaetzungsjahr");
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      schaetzungsjahrPanel = new BasePanel();
      schaetzungsjahrPanel.setLayout(new GridBagLayout());
      gridBagConstraints13.gridx = 0;
      gridBagConstraints13.gridy = 0;
      gridBagConstraints13.anchor = GridBagConstraints.EAST;
      gridBagConstraints13.insets = new Insets(2, 0, 2, 10);
      gridBagConstraints13.weightx = 1.0;
      gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints14.gridx = 1;
      gridBagConstraints14.gridy = 0;
      gridBagConstraints14.insets = new Insets(2, 0, 2, 20);
      gridBagConstraints14.anchor = GridBagConstraints.EAST;
      schaetzungsjahrPanel.add(schaetzungsjahrLabel, gridBagConstraints13);
      schaetzungsjahrPanel.add(this.getSchjahrField(), gridBagConstraints14);
    }
    return schaetzungsjahrPanel;
  }

  /**
   * Built like the Baujahr field, with the same four-character document, fixed size and
   * normalization on focus loss.
   */
  public TextField getSchjahrField() {
    if (schjahrField == null) {
      schjahrField = new TextField(new LimitedDocument(4));
      TextFieldUtil.setColumns(schjahrField, 4);
      schjahrField.setMinimumSize(schjahrField.getPreferredSize());
      schjahrField.setMaximumSize(schjahrField.getPreferredSize());
      schjahrField.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent ev) {
          normalizeYearField(schjahrField);
        }
      });
    }
    return schjahrField;
  }

  /**
   * The Baujahr field sits at the left and a weighted empty label follows it, so the field keeps
   * its fixed size and the panel's spare width goes to the spacer.
   */
  private BasePanel getBaujahrPanel() {
    if (baujahrPanel == null) {
      baujahrSpacer = new TextLabel(" ");
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      baujahrPanel = new BasePanel();
      baujahrPanel.setLayout(new GridBagLayout());
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.gridy = 0;
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
      gridBagConstraints8.gridx = 1;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.weightx = 1.0;
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      baujahrPanel.add(this.getBaujahrField(), gridBagConstraints9);
      baujahrPanel.add(baujahrSpacer, gridBagConstraints8);
    }
    return baujahrPanel;
  }

  /**
   * Sets the display pattern "#,##0"; saveToModel later reads the field's text, not a parsed
   * value, and passes it to parseDoubleObject.
   */
  public NumberField getSteuerwertField() {
    if (steuerwertField == null) {
      steuerwertField = new NumberField();
      steuerwertField.setPattern("#,##0");
    }
    return steuerwertField;
  }

  /**
   * The listener reacts only to "DirtyFlagChanged"; each such event re-evaluates isArtUnset and
   * tells the controller to disable its other panels for the "00" type and to enable them
   * otherwise, including when nothing is selected.
   */
  public ComboBox getArtCombo() {
    if (artCombo == null) {
      artCombo = new ComboBox(
        new AttachmentTypeModel(
          AppContext.getInstance().getTypeRegistry().getAttachmentTypes("Liegenschaftenart")));
      artCombo.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent ev) {
          if (ev.getPropertyName().equals("DirtyFlagChanged")) {
            boolean enabled = true;
            if (isArtUnset())
              enabled = false;
            getController().setPanelsEnabled(enabled);
          }
        }
      });
    }
    return artCombo;
  }

  /**
   * Preferred width is fixed at 60 pixels; each "DirtyFlagChanged" event makes the controller's
   * value panel run recalculateBund.
   */
  public ComboBox getKantonCombo() {
    if (kantonCombo == null) {
      kantonCombo =
          new ComboBox(
            new AttachmentTypeModel(
              AppContext.getInstance().getTypeRegistry().getAttachmentTypes("Kanton")));
      kantonCombo.setPreferredSize(new Dimension(60, 21));
      kantonCombo.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent ev) {
          if (ev.getPropertyName().equals("DirtyFlagChanged")) {
            getController().getValuePanel().recalculateBund();
          }
        }
      });
    }
    return kantonCombo;
  }

  private PropertyEntryDialog getController() {
    return controller;
  }

  /**
   * No row is cached here; every call asks the controller for its current row, so after the dialog
   * switches rows, loadFromModel and saveToModel act on the new one.
   */
  private Item getModel() {
    return this.getController().getCurrentRow();
  }

  // replaces the entered year by its value clamped against the controller's year, or clears it
  private void normalizeYearField(Container comp) {
    // Components other than TextField are ignored; both callers pass a TextField.
    if (!(comp instanceof TextField))
      return;
    TextField field = (TextField)comp;
    // Null or empty text is left as it is, so leaving a cleared year field never triggers
    // clamping.
    if (field != null && field.getText() != null && !"".equals(field.getText())) {
      Double toNormalize = new Double(field.getText());
      Double normalized =
          DayCounter.clampToYear(toNormalize, getController().getYear());
      // A null result from clampToYear empties the field; otherwise the value is written back as a
      // whole number through intValue, so 1985.0 becomes "1985".
      if (normalized != null) {
        field.setText(String.valueOf(normalized.intValue()));
      } else {
        field.setText("");
      }
    }
  }

  /**
   * Checks type, canton, Baujahr, Schaetzungsjahr, Gemeinde and Steuerwert in that order and
   * returns false at the first failure; true only when every check passes. For both combos a type
   * index of 0 or less, or an entry without a code, counts as missing.
   */
  public boolean validateInput() {
    if (getArtCombo().getSelectedTypeIndex() <= 0 ||
        ((AttachmentType)getArtCombo().getSelectedItem()).getCode() == null) {
      return showValidationError(getArtCombo(), "_LblArtLiegenschaftObli", "_ArtLiegenschaftFehlt");
    }
    if ((getKantonCombo().getSelectedTypeIndex() <= 0) ||
        ((AttachmentType)getKantonCombo().getSelectedItem()).getCode() == null) {
      return showValidationError(getKantonCombo(), "_LblKantonObli", "_KantonFehlt");
    }
    // Baujahr is required only when the type is not "00"; the untrimmed text must pass isInteger
    // and lie between 1 and the controller's year. With a year Y, the values 1 and Y pass while 0
    // and Y+1 fail.
    if (!isArtUnset()) {
      if (!PathUtil.isInteger(getBaujahrField().getText())) {
        return showValidationError(getBaujahrField(), Translator.getInstance().translate("_LblBaujahrObli"), "_BaujahrFehlt");
      }
      if ((Integer.parseInt(getBaujahrField().getText()) < 1) ||
          Integer.parseInt(getBaujahrField().getText()) > getController().getYear()) {
        return showValidationError(getBaujahrField(), String.valueOf(getController().getYear()), "_JahrzahlUngueltig");
      }
    }
    // Unlike Baujahr, the Schaetzungsjahr is optional and is checked for every Art. It only has an
    // upper bound: an empty field passes and no lower limit is enforced. The trimmed text is
    // checked with isInteger before the parse, so non-numeric text is rejected by a validation
    // message at this step.
    if (!"".equals(getSchjahrField().getText().trim()) &&
        (!PathUtil.isInteger(getSchjahrField().getText().trim()) ||
         Integer.parseInt(getSchjahrField().getText().trim()) > getController().getYear())) {
      return showValidationError(getSchjahrField(), String.valueOf(getController().getYear()), "_JahrzahlUngueltig");
    }
    // Gemeinde and Steuerwert only need non-blank text after trimming; their content is not
    // checked here.
    if ("".equals(getGemeindeField().getText().trim())) {
      return showValidationError(getGemeindeField(), Translator.getInstance().translate("_LblGemeinde"), "_GemeindeFehlt");
    }
    if ("".equals(getSteuerwertField().getText().trim())) {
      return showValidationError(getSteuerwertField(), Translator.getInstance().translate("_LblSteuerwertFrObli"), "_FeldDarfNichtLeerSein");
    }
    return true;
  }

  /**
   * Shows messageKey with "_Liegenschaften", parented on the dialog, with fieldName as the only
   * argument; callers pass an untranslated key for the combos, translated text for the text fields
   * and the year for range errors. The focus request is queued with invokeLater so it runs after
   * the message call returns, and the result is always false so callers can return it directly.
   */
  private boolean showValidationError(final JComponent component, String fieldName, String messageKey) {
    MessageUtil.showMessage(
        controller,
        "_Liegenschaften",
        messageKey,
        new String[] { fieldName });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
                component.requestFocus();
      }
    });

    return false;
  }
}
