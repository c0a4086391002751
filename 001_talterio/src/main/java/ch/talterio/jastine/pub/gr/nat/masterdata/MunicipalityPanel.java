/*
 * Shows a titled group in which the user picks a municipality from a combo box, with a lookup
 * action button and a label showing the chosen municipality's name above it. load() reads the
 * stored number and key from the application store, adds the registry entry for that number to the
 * combo, selects it by key and refreshes the label. save() writes the number, key, name and the
 * value of getBfsNumber() back. When nothing is selected it writes a key of 0 instead.
 * validateMunicipality() re-selects the current entry and shows an error when the combo reports
 * key -1. The fields municipalityNr and municipalityKey carry the state between load, the combo
 * and save. The extra public methods near the end are other names that route to the same calls.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.actions.GemeindeInfoAction;
import ch.talterio.geo.MunicipalityRegistry;
import ch.talterio.geo.model.MunicipalityEntry;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.Translations;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ComponentStyler;
import ch.talterio.jfw.gui.ItemComboBox;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.model.MunicipalityItem;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Handles gui for municipality page in master data page.
 */
public class MunicipalityPanel extends BasePanel {
   private MasterDataDialog owner = null;
   private BasePanel outerPanel = null;
   private BasePanel upperPanel = null;
   private BasePanel lowerPanel = null;
   private ItemComboBox municipalityCombo = null;
   /**
    * Integer.MIN_VALUE means that no number has been set; selectCurrentItem adds a registry entry
    * to the combo only when the number is above it.
    */
   private int municipalityNr = Integer.MIN_VALUE;
   /**
    * Stays -1 until setKey is called. updateNameLabel and getBfsNumber look a municipality up only
    * for keys above 0.
    */
   private int municipalityKey = -1;
   private StaticElementAccessor dataStore = null;
   private ActionButton lookupLabel;
   private TextLabel municipalityNameLabel;

   public MunicipalityPanel(MasterDataDialog owner) {
      super();

      this.owner = owner;
      // All reads and writes of the panel go through this accessor over the application's store.
      dataStore = new StaticElementAccessor(AppContext.getInstance().getStore());

      // buildUi creates the combo through createPanel, so configureCombo, which styles that same
      // instance, has to run after it.
      buildUi();
      configureCombo();
   }

   /**
    * builds the ui for this panel
    */
   private void buildUi() {
      FlowLayout layout = new FlowLayout();

      this.setLayout(layout);
      this.setOpaque(false);
      this.setBorder(BorderFactory.createTitledBorder(
            null,
            Translations.getInstance().translate("_LblSteuergemeindeGemeindefraktion"),
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            null,
            null));
      layout.setAlignment(FlowLayout.LEFT);
      // The button must exist before createPanel places it in the upper row. The action is created
      // with the owner dialog as its only argument.
      lookupLabel = new ActionButton(ActionRegistry.create(GemeindeInfoAction.class, new Object[] { owner }));
      this.add(createPanel(), null);
   }

   private void configureCombo() {
      ComponentStyler.applyStyle(getMunicipalityCombo(), 32);
   }

   /**
    * Order matters here. Number and key are set first so that selectCurrentItem can add the entry
    * for the number. selectByKey then picks it by key, and the label then shows the name for that
    * key.
    */
   public void load() {
      setMunicipalityNr(dataStore.getIntField("MDT_NGemeindeNr"));
      setKey(dataStore.getIntField("MDT_NGemeindeKey"));
      selectCurrentItem();
      
      getMunicipalityCombo().selectByKey(getKey());
      updateNameLabel();
   }

   public void save() {
      // The number is written even when no item is selected.
      dataStore.setField("MDT_NGemeindeNr", new Double(getMunicipalityNr()));
      AttachmentType item = (AttachmentType) getMunicipalityCombo().getSelectedItem();

      if (item != null) {
         // The item's key is a string. A non-numeric key throws NumberFormatException here, before
         // any of the following fields are written.
         setKey(Integer.parseInt(item.getKey()));
         dataStore.setField("MDT_NGemeindeKey", new Double(getKey()));
         // Name and BFS number are both looked up by the key just parsed, so they describe the
         // same municipality as the stored key.
         dataStore.setField("MDT_CGemeinde", (MunicipalityRegistry.findByKey(getKey()).getName()));
         dataStore.setField("MDT_NBFSNr", Integer.valueOf(getBfsNumber()));
      } else {
         // Without a selection only the key is reset. The stored name and the other fields keep
         // their previous values.
         dataStore.setField("MDT_NGemeindeKey", new Double(0));
      }
   }

   /**
    * Remembers the label of the current selection, adds the entry for the stored number, then
    * restores the selection. Example: the combo holds "A" (selected) and the number adds "B", so
    * there are 2 items and the loop re-selects "A". If the combo was empty and one entry is added,
    * there is 1 item and index 0 is selected.
    */
   public void selectCurrentItem() {
      // Add the stored municipality to the combobox and select the current item again
      AttachmentType item = (AttachmentType) getMunicipalityCombo().getSelectedItem();
      // With nothing selected the label stays "", so only an item whose label is "" could be
      // matched.
      String itemLabel = "";
      String testData = "";

      if (item != null) {
         itemLabel = item.getLabel();
      }

      if (getMunicipalityNr() > Integer.MIN_VALUE) {
         getMunicipalityCombo()
               .addEntry(new MunicipalityItem(MunicipalityRegistry.findByNr(getMunicipalityNr())));
      }

      // With exactly one item select it, otherwise look for the item with the
      // label of the previously selected one
      if (getMunicipalityCombo().getItemCount() != 1) {
         // Runs when the combo does not hold exactly one item. With zero items the loop body never
         // runs, and if no label matches the selection is left as the combo has it.
         for (int i = 0; i < getMunicipalityCombo().getModel().getSize(); i++) {
            AttachmentType value = (AttachmentType) getMunicipalityCombo().getItemAt(i);

            if ((value != null) && (itemLabel.equals(value.getLabel()))) {
               // stop the loop if we found the matching municipality
               getMunicipalityCombo().setSelectedItem(value);

               // The first item with a matching label wins; later items with the same label are
               // never selected.
               return;
            }
         }
      } else {
         getMunicipalityCombo().setSelectedIndex(0);
      }
   }

   public boolean validateMunicipality() {
      // make sure the stored municipality is selected
      selectCurrentItem();

      // A selected key of -1 is treated as no municipality chosen.
      if (municipalityCombo.getSelectedKey() == -1) {
         return showError(municipalityCombo, Translations.getInstance().translate("_LblSteuergemeindeGemeindefraktion"));
      }

      return true;
   }

   /**
    * shows the MessageUtil
    */
   private boolean showError(final JComponent field, String field2) {
      // The translated field label is passed as the message's parameter.
      MessageUtil.showMessage(getOwner(), "_Stammdaten", "_SteuergemeindeFehlt", new String[] { field2 });
      // The focus request is deferred with invokeLater, so it runs after the message call has
      // returned and pending events have been handled.
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               field.requestFocus();
            }
         });

      // Always returns false so that callers can write return showError(...).
      return false;
   }

   /**
    * Built once and cached in outerPanel. The upper row holds the lookup button in column 0 and
    * the name label in column 1. The lower row holds the combo. The outer grid stacks both rows,
    * with the upper row anchored west.
    */
   private BasePanel createPanel() {
      if (outerPanel == null) {
         outerPanel = new BasePanel();
         outerPanel.setLayout(new GridBagLayout());
         outerPanel.setOpaque(false);

         upperPanel = new BasePanel();
         upperPanel.setLayout(new GridBagLayout());

         lowerPanel = new BasePanel();
         lowerPanel.setLayout(new GridBagLayout());

         GridBagConstraints upperPanelConstraints = new GridBagConstraints();
         upperPanelConstraints.gridx = 0;
         upperPanelConstraints.gridy = 0;
         upperPanelConstraints.insets = new Insets(2,2,2,2);

         GridBagConstraints clabelConstraints = new GridBagConstraints();
         clabelConstraints.gridx = 1;
         clabelConstraints.gridy = 0;
         clabelConstraints.insets = new Insets(2,2,2,2);

         upperPanel.add(lookupLabel, upperPanelConstraints);
         upperPanel.add(getMunicipalityNameLabel(), clabelConstraints);

         lowerPanel.add(getMunicipalityCombo());    

         GridBagConstraints layoutConstraints1 = new GridBagConstraints();
         layoutConstraints1.gridx = 0;
         layoutConstraints1.gridy = 0;
         layoutConstraints1.insets = new Insets(2, 2, 2, 2);
         layoutConstraints1.anchor = GridBagConstraints.WEST;

         GridBagConstraints layoutConstraints2 = new GridBagConstraints();
         layoutConstraints2.gridx = 0;
         layoutConstraints2.gridy = 1;
         layoutConstraints2.insets = new Insets(2, 2, 2, 2);

         outerPanel.add(upperPanel, layoutConstraints1);
         outerPanel.add(lowerPanel, layoutConstraints2);
      }

      return outerPanel;
   }

   // -------------------------------------------------------------------------
   // Getter/Setter
   // -------------------------------------------------------------------------
   ItemComboBox getMunicipalityCombo() {
      // The field is assigned before selectCurrentItem runs, so that method's own
      // getMunicipalityCombo calls return this instance instead of entering this branch again.
      if (municipalityCombo == null) {
         municipalityCombo = new ItemComboBox();

         selectCurrentItem();
      }

      return municipalityCombo;
   }

   TextLabel getMunicipalityNameLabel() {
      if (municipalityNameLabel == null) {
         municipalityNameLabel = new TextLabel();
         // updateNameLabel writes to the field directly, which is why the field is assigned before
         // the call.
         updateNameLabel();
      }

      return municipalityNameLabel;
   }
   
   public void updateNameLabel() {
      // Uses the field directly, so the label must already have been created by
      // getMunicipalityNameLabel (createPanel does this). Clearing it first leaves the label empty
      // for keys of 0 or below and for keys the registry does not know.
      municipalityNameLabel.setText("");
      
      if (getKey() > 0) {
         MunicipalityEntry entry = MunicipalityRegistry.findByKey(getKey());

         if (entry != null) {
            String nameAmNew = entry.getName();
            municipalityNameLabel.setText(nameAmNew);
         }
      }
   }
   
   /**
    * Returns 0 when the key is not positive or is not found in the registry.
    */
   private int getBfsNumber() {
      if (getKey() > 0) {
         MunicipalityEntry entry = MunicipalityRegistry.findByKey(getKey());

         if (entry != null) {
            return entry.getBfsNumber();
         }
      }
      return 0;
   }
   

   public int getMunicipalityNr() {
      return municipalityNr;
   }

   public void setMunicipalityNr(int value) {
      municipalityNr = value;
   }

   public int getKey() {
      return municipalityKey;
   }

   public void setKey(int value) {
      municipalityKey = value;
   }

   /** Reads the stored municipality from the return's data (other name of load()). */
   public void loadData() {
      load();
   }

   /** Sets the municipality number taken from the register number (other name of setMunicipalityNr). */
   public void setRegisterNr(int value) {
      setMunicipalityNr(value);
   }

   /** Shows the current municipality again: selects it in the combo box and updates its name label. */
   public void refreshMunicipality() {
      selectCurrentItem();
      updateNameLabel();
   }

   public void refreshRegister() {
      refreshMunicipality();
   }

   public void refreshView() {
      refreshMunicipality();
   }

   /**
    * The name of the chosen municipality (as save() stores it in MDT_CGemeinde), "" when none is chosen.
    * This page not shown (the personal data of a person): the municipality the partner page shows.
    */
   public String getSelectedName() {
      // When this panel is not showing and the partner page's locality panel is a different
      // instance, the name is taken from that panel instead.
      if (!isShowing() && owner != null && owner.getPartnerPanel().getLocalityPanel() != this) {
         return owner.getPartnerPanel().getLocalityPanel().getSelectedName();
      }
      AttachmentType item = (AttachmentType) getMunicipalityCombo().getSelectedItem();
      // A null item or an unknown key yields "".
      MunicipalityEntry entry = item == null ? null : MunicipalityRegistry.findByKey(Integer.parseInt(item.getKey()));
      return entry == null ? "" : entry.getName();
   }

   public MasterDataDialog getOwner() {
      return owner;
   }

   /** Other names used by the personal page (municipality number, key of the locality, showing them again). */
   public void setMunicipalityNumber(int value) {
      setMunicipalityNr(value);
   }

   public void setLocalityId(int value) {
      setKey(value);
   }

   public void updateMunicipality() {
      refreshMunicipality();
   }

   public void updateLocality() {
      refreshView();
   }

   /** The page's input (the municipality choice). */
   public ItemComboBox getInputField() {
      return getMunicipalityCombo();
   }
}
