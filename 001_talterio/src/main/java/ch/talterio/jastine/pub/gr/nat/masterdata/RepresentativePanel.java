/*
 * Wraps an AddressFields block holding a representative's address lines, name, phone, fax and
 * e-mail. load() runs in the constructor and fills the fields from the store, splitting one stored
 * line into first and last name. save() writes the fields back trimmed, joining the two names with
 * a space. It then calls updateReturnInfo, which writes up to four compact contact lines into four
 * store fields while the owner's representative radio is selected. validateInput checks the fields
 * only while that radio is selected.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.MessageUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Handles gui for verteter page in master data dialog. Does as well validation of the required fields.
 */
public class RepresentativePanel extends BasePanel {
   private MasterDataDialog owner = null;
   private AddressFields addressFields = null;
   private StaticElementAccessor dataStore = null;

   public RepresentativePanel(MasterDataDialog owner) {
      super();
      this.owner = owner;
      dataStore = new StaticElementAccessor(AppContext.getInstance().getStore());
      buildUi();
      // load() runs here, so the fields already show the stored values when the dialog first
      // displays the page.
      load();
   }

   /**
    * builds the ui of this panel
    */
   private void buildUi() {
      this.setLayout(new BorderLayout());
      this.setOpaque(false);
      add(getAddressFields(), BorderLayout.CENTER);
   }

   public void load() {
      getAddressFields().getLine1Field().setTextValue(dataStore.getStringField("MDT_CVertreterAdr1"));
      getAddressFields().getLine2Field().setTextValue(dataStore.getStringField("MDT_CVertreterAdr2"));
      getAddressFields().getLine3Field().setTextValue(dataStore.getStringField("MDT_CVertreterAdr3"));

      String address4 = dataStore.getStringField("MDT_CVertreterAdr4");

      String firstName = "";
      String lastName = "";

      // The string is split at the first space. Example: "Ann Lee Ray" gives first name "Ann" and
      // last name "Lee Ray". With no space, or a space only at position 0, the whole string
      // becomes the last name.
      if (address4 != null) {
         if (!address4.equals("")) {
            int pos = address4.indexOf(" ");

            if (pos > 0) {
               firstName = address4.substring(0, pos);
               // A trailing space, as in "Ann ", gives an empty last name.
               lastName = address4.substring(Math.min(pos + 1, address4.length()), address4.length());
            } else {
               lastName = address4;
            }
         }
      }
      
      getAddressFields().getFirstNameField().setDisplayText(firstName);
      getAddressFields().getLastNameField().setDisplayText(lastName);
      getAddressFields().getPhoneField().setTextValue(dataStore.getStringField("MDT_CVertreterTel"));
      getAddressFields().getFaxField().setTextValue(dataStore.getStringField("MDT_CVertreterFax"));
      getAddressFields().getEmailField().setTextValue(dataStore.getStringField("MDT_CVertreterEMail"));
   }

   public void save() {
      dataStore.setField("MDT_CVertreterAdr1", getAddressFields().getLine1Field().getText().trim());
      dataStore.setField("MDT_CVertreterAdr2", getAddressFields().getLine2Field().getText().trim());
      dataStore.setField("MDT_CVertreterAdr3", getAddressFields().getLine3Field().getText().trim());
      // The space is always written between the names, so load() later splits the value at that
      // space.
      dataStore.setField(
         "MDT_CVertreterAdr4",
         getAddressFields().getFirstNameText().trim() + " " + getAddressFields().getLastNameText().trim());
      dataStore.setField("MDT_CVertreterTel", getAddressFields().getPhoneField().getText().trim());
      dataStore.setField("MDT_CVertreterFax", getAddressFields().getFaxField().getText().trim());
      dataStore.setField("MDT_CVertreterEMail", getAddressFields().getEmailField().getText().trim());

      updateReturnInfo();
   }

   /**
    * Builds the lines in this order: line1 with ", line2" appended; line3 with ", " followed by
    * the names; phone and fax; then e-mail. Parts that are empty are skipped, so the later lines
    * move up and pos counts the slots that have been filled.
    */
   private void updateReturnInfo() {
      String[] retour = new String[4];
      int pos = 0;

      if (getOwner().getRepresentativeRadio().isSelected()) {
         if (!"".equals(getAddressFields().getLine1Field().getText().trim())) {
            StringBuffer zeile = new StringBuffer(getAddressFields().getLine1Field().getText().trim());

            if (!"".equals(getAddressFields().getLine2Field().getText().trim())) {
               zeile.append(", ").append(getAddressFields().getLine2Field().getText().trim());
            }

            retour[pos] = zeile.toString();
            pos++;
         }

         String p = getAddressFields().getFirstNameText() + " " + getOwner().getRepresentativePage().getAddressFields().getLastNameText();

         if (!"".equals(p.trim())) {
            StringBuffer zeile = new StringBuffer();

            if (!"".equals(getAddressFields().getLine3Field().getText().trim())) {
               zeile.append(getAddressFields().getLine3Field().getText().trim()).append(", ");
            }

            zeile.append(p.trim());

            retour[pos] = zeile.toString();
            pos++;
         }

         // Example: phone "1" and fax "2" give "Tel: 1 / Fax: 2"; fax alone gives "Fax: 2".
         StringBuffer buff = new StringBuffer();

         if (!"".equals(getAddressFields().getPhoneField().getText().trim())) {
            buff.append("Tel: ");
            buff.append(getAddressFields().getPhoneField().getText().trim());
         }

         if (!"".equals(getAddressFields().getFaxField().getText().trim())) {
            if (!"".equals(buff.toString().trim())) {
               buff.append(" / ");
            }

            buff.append("Fax: ");
            buff.append(getAddressFields().getFaxField().getText().trim());
         }

         if (!"".equals(buff.toString().trim())) {
            retour[pos] = buff.toString().trim();
            pos++;
         }

         if (!"".equals(getAddressFields().getEmailField().getText().trim())) {
            // The e-mail goes into whichever slot pos has reached, and pos is not advanced because
            // nothing follows it.
            retour[pos] = getAddressFields().getEmailField().getText().trim();
         }

         for (int i = retour.length; i < 4; i++) {
            retour[i] = "";
         }

         // All four store fields are written each time. Slots left unfilled hold null, so lines
         // from an earlier save are overwritten.
         for (int i = 0; i < retour.length; i++) {
            if (i == 0) {
               dataStore.setField("MDT_CRueckfrage1", retour[i]);
            }

            if (i == 1) {
               dataStore.setField("MDT_CRueckfrage2", retour[i]);
            }

            if (i == 2) {
               dataStore.setField("MDT_CRueckfrage3", retour[i]);
            }

            if (i == 3) {
               dataStore.setField("MDT_CRueckfrage4", retour[i]);
            }
         }
      }
   }

   public void setEditable(boolean value) {
      getAddressFields().setEditable(value);
   }

   /** The fields can be filled only while the representative is the recipient (other name of setEditable). */
   public void setFieldsEnabled(boolean enabled) {
      setEditable(enabled);
   }

   public boolean validateInput() {
      // Only checked while the representative radio is selected. If getFieldLabel is null the
      // general address-missing message is shown; otherwise the field-must-not-be-empty message
      // names that label. In both cases the focus goes to getFocusField.
      if (getOwner().getRepresentativeRadio().isSelected()) {
         if (!getAddressFields().isFilled()) {
            if (getAddressFields().getFieldLabel() == null) {
               return this.showError(
                  getAddressFields().getFocusField(),
                  getAddressFields().getFieldLabel(),
                  "_VertreterAdresseFehlt");
            }

            return showError(
               getAddressFields().getFocusField(),
               getAddressFields().getFieldLabel(),
               "_VertreterFeldDarfNichtLeerSein");
         }
      }

      return true;
   }

   /**
    * shows error MessageUtil
    */
   private boolean showError(final JComponent field, String field2, String message) {
      MessageUtil.showMessage(getOwner(), "_Stammdaten", message, new String[] { field2 });
      // The focus request is deferred with invokeLater, so it runs after the message call has
      // returned.
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               field.requestFocus();
            }
         });

      return false;
   }

   // ----------------------------------------------------------
   // Getter/Setter
   // ----------------------------------------------------------
   public AddressFields getAddressFields() {
      // Created on first use with the owner dialog. buildUi and load both reach it through this
      // getter.
      if (addressFields == null) {
         addressFields = new AddressFields(owner);
      }

      return addressFields;
   }

   public MasterDataDialog getOwner() {
      return owner;
   }

   /** The address (other names used by the dialog and the address pages). */
   public AddressFields getAddressPanel() {
      return getAddressFields();
   }

   public AddressFields getContactPanel() {
      return getAddressFields();
   }

   /** The page became the recipient: the cursor goes to its first field. */
   public void activate() {
      // requestFocusInWindow asks for focus only within the window that is already focused.
      getAddressFields().getLine1Field().requestFocusInWindow();
   }
}
