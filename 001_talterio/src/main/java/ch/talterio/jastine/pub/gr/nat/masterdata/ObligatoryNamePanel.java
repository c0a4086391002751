/*
 * Lays out two mandatory fields, a name and a first name, in the panel supplied by the
 * AddressAware superclass, and adds that panel to itself. The rows are mapped crosswise:
 * getSecondField sits in row 0 under the name label, and getFirstField sits in row 1 under the
 * first-name label. validateFields checks the name field first, then the first-name field, and
 * only then calls the superclass checks.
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
 * Panel with the mandatory name and first name fields.
 */
public class ObligatoryNamePanel extends AddressAware {
   private BasePanel panel = null;
   private TextLabel nameLabel = null;
   private TextLabel firstNameLabel = null;

   public ObligatoryNamePanel(MasterDataDialog owner) {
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
      // The panel is created once and then reused, so repeated calls do not add the labels and
      // fields a second time.
      if (panel == null) {
         panel = super.createPanel();
         panel.setOpaque(false);

         firstNameLabel = new TextLabel("_LblVornameObli");
         ComponentStyler.applyStyle(firstNameLabel, 16);

         nameLabel = new TextLabel("_LblNameObli");
         ComponentStyler.applyStyle(nameLabel, 16);

         // Each field's constraint object is named after the getter it positions, not after its
         // row. field2Constraints puts getSecondField in row 0 and field1Constraints puts
         // getFirstField in row 1. Both fields fill horizontally with weightx 1.0.
         GridBagConstraints label2Constraints = new GridBagConstraints();
         GridBagConstraints labelConstraints = new GridBagConstraints();
         GridBagConstraints field1Constraints = new GridBagConstraints();
         GridBagConstraints field2Constraints = new GridBagConstraints();

         // Constraints for 1st label
         labelConstraints.gridx = 0;
         labelConstraints.gridy = 0;
         labelConstraints.insets = new Insets(2, 2, 2, 2);
         labelConstraints.anchor = GridBagConstraints.WEST;

         // Constraints for 2nd lable
         label2Constraints.gridx = 0;
         label2Constraints.gridy = 1;
         label2Constraints.insets = new Insets(2, 2, 2, 2);
         label2Constraints.anchor = GridBagConstraints.WEST;

         // Constraints for 2nd field
         field2Constraints.gridx = 1;
         field2Constraints.gridy = 0;
         field2Constraints.weightx = 1.0;
         field2Constraints.fill = GridBagConstraints.HORIZONTAL;
         field2Constraints.anchor = GridBagConstraints.WEST;
         field2Constraints.insets = new Insets(2, 2, 2, 2);

         // Constraints for 1st field
         field1Constraints.gridx = 1;
         field1Constraints.gridy = 1;
         field1Constraints.fill = GridBagConstraints.HORIZONTAL;
         field1Constraints.anchor = GridBagConstraints.WEST;
         field1Constraints.insets = new Insets(2, 2, 2, 2);
         field1Constraints.weightx = 1.0;

         // The grid position comes from the constraints, so adding components in an order
         // different from their rows does not change where they appear.
         panel.add(nameLabel, labelConstraints);
         panel.add(getFirstField(), field1Constraints);
         panel.add(getSecondField(), field2Constraints);
         panel.add(firstNameLabel, label2Constraints);
      }

      return panel;
   }

   @Override
   protected boolean validateFields() {
      // The name (second field) is checked first, so when both fields are empty the error names
      // the name label and the focus goes to that field.
      if (!PathUtil.hasValue(getSecondField().getText())) {
         return showError(getSecondField(), Translations.getInstance().translate("_LblNameObli"));
      }

      if (!PathUtil.hasValue(getFirstField().getText())) {
         return showError(getFirstField(), Translations.getInstance().translate("_LblVornameObli"));
      }

      return super.validateFields();
   }
}
