/*
 * Lays out two labelled text fields, a mandatory first one and an optional second one, in the
 * panel supplied by the AddressAware superclass, and adds that panel to itself. validateFields
 * rejects an empty first field before handing over to the superclass checks. getFullName joins
 * both trimmed fields with a single space.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.Translations;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.ComponentStyler;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Panel with the mandatory name 1 field and the name 2 field.
 */
public class NamePanel extends AddressAware {
   private BasePanel panel = null;
   private TextLabel name1Label = null;
   private TextLabel name2Label = null;

   public NamePanel(MasterDataDialog owner) {
      super(owner);

      // The fields are built and placed before super.initialize() is called.
      buildUi();
      super.initialize();
   }

   /**
    * Builds the ui for this panel
    */
   private void buildUi() {
      setOpaque(false);

      add(createPanel(), null);
   }

   /**
    * Creates a new panel to add layout to fields in panel
    * 
    * @return the panel with a layout
    */
   @Override
   protected BasePanel createPanel() {
      // The panel is created once. Later calls, including any from the superclass, return the same
      // instance with its labels and fields already added.
      if (panel == null) {
         panel = super.createPanel();
         panel.setOpaque(false);

         name1Label = new TextLabel("_LblName1Obli");
         ComponentStyler.applyStyle(name1Label, 16);

         name2Label = new TextLabel("_LblName2");
         ComponentStyler.applyStyle(name2Label, 16);

         // Labels go in column 0, rows 0 and 1, anchored west. The fields go in column 1 with
         // weightx 1.0 and horizontal fill, so they take all extra width.
         GridBagConstraints label1Constraints = new GridBagConstraints();
         GridBagConstraints label2Constraints = new GridBagConstraints();
         GridBagConstraints field1Constraints = new GridBagConstraints();
         GridBagConstraints field2Constraints = new GridBagConstraints();

         // Constraints for 1st label
         label1Constraints.gridx = 0;
         label1Constraints.gridy = 0;
         label1Constraints.insets = new Insets(2, 2, 2, 2);
         label1Constraints.anchor = GridBagConstraints.WEST;

         // Constraints for 2nd lable
         label2Constraints.gridx = 0;
         label2Constraints.gridy = 1;
         label2Constraints.insets = new Insets(2, 2, 2, 2);
         label2Constraints.anchor = GridBagConstraints.WEST;

         // Constraints for 1st field
         field1Constraints.gridx = 1;
         field1Constraints.gridy = 0;
         field1Constraints.weightx = 1.0;
         field1Constraints.fill = GridBagConstraints.HORIZONTAL;
         field1Constraints.anchor = GridBagConstraints.WEST;
         field1Constraints.insets = new Insets(2, 2, 2, 2);

         // Constraints for 2nd field
         field2Constraints.gridx = 1;
         field2Constraints.gridy = 1;
         field2Constraints.fill = GridBagConstraints.HORIZONTAL;
         field2Constraints.anchor = GridBagConstraints.WEST;
         field2Constraints.insets = new Insets(2, 2, 2, 2);
         field2Constraints.weightx = 1.0;

         panel.add(name1Label, label1Constraints);
         panel.add(name2Label, label2Constraints);
         panel.add(getFirstField(), field1Constraints);
         panel.add(getSecondField(), field2Constraints);
      }

      return panel;
   }

   @Override
   protected boolean validateFields() {
      // An empty first field stops validation here. showError's result is returned, and the
      // superclass checks do not run.
      if (!PathUtil.hasValue(getFirstField().getText())) {
         return showError(getFirstField(), Translations.getInstance().translate("_LblName1Obli"));
      }

      return super.validateFields();
   }

   @Override
   public String getFullName() {
      // The space is appended even when the second field is empty. Example: "  Ann " and "" give
      // "Ann " with a trailing space.
      StringBuffer name = new StringBuffer();

      name.append(getFirstField().getText().trim());
      name.append(" ").append(getSecondField().getText().trim());

      return name.toString();
   }
}
