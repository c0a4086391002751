/*
 * Panel for a person's address and contact data: it loads its fields from the application's stored
 * record, writes them back, and derives several composite address, subject and inquiry lines from
 * them. Subclasses build the visible grid with createPanel and then call initialize to size the
 * fields. Editing the register number moves the selected register and municipality on the dialog's
 * ancillary page. storeData also reads the representative page of the same dialog, so the stored
 * address lines depend on both pages' current texts.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.gui.SizeUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class AddressAware extends ch.talterio.jfw.components.BasePanel{
  
  /**
   * Owning dialog; gives access to the ancillary and representative pages and to the taxpayer
   * radio button.
   */
  private MasterDataDialog dialog = null;
  /**
   * Last register number text that was handled. It starts as an empty string, loadData fills it
   * from the stored record, and clearRegisterNr sets it to null so the next change always selects
   * a municipality again.
   */
  private String previousRegisterNr = "";
  
  
  private ch.talterio.jfw.components.TextLabel streetLabel = null;
  private ch.talterio.jfw.components.TextLabel zusatzLabel = null;
  private ch.talterio.jfw.components.TextLabel landPlzOrtLabel = null;
  private ch.talterio.jfw.components.TextLabel registerNrLabel = null;
  private ch.talterio.jfw.components.TextLabel telPgLabel = null;
  private ch.talterio.jfw.components.TextLabel emailLabel = null;
  
  
  /**
   * All field getters create their component on first call and keep it, so every caller shares one
   * instance per field.
   */
  private ch.talterio.jfw.components.InputField firstNameField = null;
  private ch.talterio.jfw.components.InputField nameField = null;
  private ch.talterio.jfw.components.InputField streetField = null;
  private ch.talterio.jfw.components.InputField zusatzField = null;
  private ch.talterio.jfw.components.BasePanel zipCityContainer = null;
  private ZipCityPanel zipCityPanel = null;
  private ch.talterio.jfw.components.BasePanel registerNrPanel = null;
  private RegisterNrField registerNrField = null;
  private ch.talterio.jfw.components.TextLabel registerNrHintLabel = null;
  private ch.talterio.jfw.components.BasePanel telPanel = null;
  private ch.talterio.jfw.components.InputField telPField = null;
  private ch.talterio.jfw.components.InputField telGField = null;
  private ch.talterio.jfw.components.InputField emailField = null;
  
  
  /**
   * Reads and writes the record's named fields (keys such as MDT_CName) in the application
   * context.
   */
  private StaticElementAccessor accessor = null;
  
  
  /**
   * The accessor is built from the application context before layout, so loadData and storeData
   * can be called as soon as the object exists.
   */
  public AddressAware(MasterDataDialog aDialog){
    dialog = aDialog;

    accessor = new StaticElementAccessor(ch.talterio.jastine.AppContext.getInstance().getContext());
    initLayout();
  }
  
  
  private void initLayout(){
    // Outer layout flows children from the left, and the panel is transparent so the dialog's
    // background shows through.
    java.awt.FlowLayout layout = new java.awt.FlowLayout();
    setLayout(layout);
    setOpaque(false);
    layout.setAlignment(java.awt.FlowLayout.LEFT);
  }
  
  /** Initializes the panel once a subclass has built its fields (createPanel): their sizes. */
  protected void initialize() {
    setFieldSizes();
  }

  /** Tells the user that the field must be filled (see showMissingField); returns false. */
  protected boolean showError(final JComponent component, String name) {
    return showMissingField(component, name);
  }

  /**
   * Widths are passed to SizeUtil in its own units; the register number field and both phone
   * fields are narrower than the 40 used for the other text fields.
   */
  protected void setFieldSizes() {
    SizeUtil.setWidth(getFirstNameField(),40);
    SizeUtil.setWidth(getNameField(),40);
    SizeUtil.setWidth(getStreetField(),40);
    SizeUtil.setWidth(getZusatzField(),40);
    SizeUtil.setWidth(getRegisterNrField(),18);
    SizeUtil.setWidth(getTelPField(),19);
    SizeUtil.setWidth(getTelGField(),19);
    SizeUtil.setWidth(getEmailField(),40);
  }
  
  
  
  /**
   * Only the text before the first hyphen identifies the register, e.g. "123-4" passes "123" to
   * selectMunicipality. The full trimmed text is then remembered, so the same register is not
   * selected again on the next focus loss.
   */
  public void onRegisterNrChanged() {
    String registerNr = getRegisterNrField().getText().trim();
    if (!"".equals(registerNr)) {
      selectMunicipality(registerNr.substring(0,registerNr.indexOf("-")));
    
      previousRegisterNr = getRegisterNrField().getText().trim();
    } else {
      // An empty field resets both numbers on the ancillary page to -1 and refreshes both views.
      getDialog().getAncillaryPage().setRegisterNr(-1);
      getDialog().getAncillaryPage().setMunicipalityNr(-1);
      getDialog().getAncillaryPage().refreshRegister();
      getDialog().getAncillaryPage().refreshMunicipality();
    }
  }
  
  
  public void clearRegisterNr() {
    // Setting previousRegisterNr to null, not to "", makes selectMunicipality choose
    // unconditionally the next time.
    getRegisterNrField().setText("");
    previousRegisterNr = null;
    getDialog().getAncillaryPage().setRegisterNr(-1);
    getDialog().getAncillaryPage().setMunicipalityNr(-1);
    getDialog().getAncillaryPage().refreshRegister();
    getDialog().getAncillaryPage().refreshMunicipality();
  }
  

  
  /** AUSWÄHLEN, DER ENTSPRECHENDEN GEMEINDE
   */
  private boolean selectMunicipality(String aRegisterNr) {
    // Returns true only when the register and municipality were set on the ancillary page.
    boolean returnValue = false;
    boolean chooseMunicipality = false;
    
    // Decision rule: a null previous value always selects. A non-empty previous value selects only
    // when the new prefix differs both from the whole previous text and from its prefix before the
    // hyphen. An empty previous value never selects. Example: previous "123-4" with new "123"
    // keeps the current selection, while new "456" selects.
    if (previousRegisterNr == null) {
      chooseMunicipality = true;
    } else if (!"".equals(previousRegisterNr)) {
      if (!aRegisterNr.equals(previousRegisterNr)) {
        if (!aRegisterNr.equals(previousRegisterNr.substring(0, previousRegisterNr.indexOf("-")))) {
          chooseMunicipality = true;
        }
      }
    }
    
    
    
    if (chooseMunicipality) {
      // The register prefix is parsed as an int here and again in the loop below for each
      // comparison.
      getDialog().getAncillaryPage().setRegisterNr(Integer.parseInt(aRegisterNr));
      getDialog().getAncillaryPage().refreshRegister();
      
      int municipalityNr = 0;
      
      ch.talterio.jfw.model.ItemListModel municipalities = ch.talterio.geo.MunicipalityRegistry.getMunicipalities();
      
      // Scans every municipality entry and keeps the last one whose register number matches; if
      // none matches, municipality number 0 is set.
      for (int i = 0; i < municipalities.getSize(); i++) {
        ch.talterio.geo.model.MunicipalityEntry municipalityEntry = (ch.talterio.geo.model.MunicipalityEntry) (((ch.talterio.jfw.model.ListItem) municipalities.getElementAt(i)).getValue());
        if (municipalityEntry.getRegisterNr() == Integer.parseInt(aRegisterNr)) {
          municipalityNr = municipalityEntry.getMunicipalityNr();
        }
      }
      
      getDialog().getAncillaryPage().setMunicipalityNr(municipalityNr);
      getDialog().getAncillaryPage().refreshMunicipality();
      returnValue = true;
    }
    return returnValue;
  }
  
  
  
  public void loadData() {
    // Remembering the stored register number first keeps selectMunicipality from reselecting the
    // same register when the loaded value is edited or left unchanged.
    previousRegisterNr = accessor.getStringField("MDT_CRegNr");
    
    // vorname , name
    getFirstNameField().initText(accessor.getStringField("MDT_CVorname"));
    // initText is used for loading, rather than setText as in clearRegisterNr.
    getNameField().initText(accessor.getStringField("MDT_CName"));
    // strasse, Zusatz
    getStreetField().initText(accessor.getStringField("MDT_CStrasse"));
    getZusatzField().initText(accessor.getStringField("MDT_CZusatz"));
    
    // Registernr
    getRegisterNrField().initText(accessor.getStringField("MDT_CRegNr"));
    
    
    // tel p
    getTelPField().initText(accessor.getStringField("MDT_CTelP"));
    // tel g
    getTelGField().initText(accessor.getStringField("MDT_CTelG"));
    
    // email
    getEmailField().initText(accessor.getStringField("MDT_CEmail"));
    
    // The zip and city part loads through its own panel after the plain text fields are set.
    getZipCityPanel().load();
    
  }
  
  /**
   * Writes every field back through the accessor, then lets the zip and city panel save, and
   * finally derives the composite lines. fillTransmissionFields must run last because it reads the
   * same field texts.
   */
  public void storeData() {
    //vorname , name
    accessor.setField("MDT_CVorname",getFirstNameField().getText());
    accessor.setField("MDT_CName",getNameField().getText());
    //strasse, zusatz
    accessor.setField("MDT_CStrasse",getStreetField().getText());
    accessor.setField("MDT_CZusatz",getZusatzField().getText());
    //Registernr
    accessor.setField("MDT_CRegNr",getRegisterNrField().getText());
    // tel p und g
    accessor.setField("MDT_CTelP",getTelPField().getText());
    accessor.setField("MDT_CTelG",getTelGField().getText());
    
    // email
    accessor.setField("MDT_CEmail",getEmailField().getText());
    
    // Two fixed integer values are written to these keys on every store, whatever was loaded.
    accessor.setField("MDT_NZivilstandEx",Integer.valueOf(1));
    accessor.setField("MDT_NKonfession",Integer.valueOf(3));
    
    getZipCityPanel().save();
    
    fillTransmissionFields();
  }
  
  
  
  /**
   * Fills the subject lines (Betreff), the five address lines, the name lines and, for a taxpayer,
   * the inquiry lines. Unused slots are written as empty strings rather than left unset. The
   * branch depends on whether the representative page has a company name.
   */
  private void fillTransmissionFields() {
    // es muss immer mindestens ein Leerstring stehen.
    StringBuffer buffer = new StringBuffer();
    int counter = 0;
    // Only the first two subject lines can get text; the third always ends up empty.
    String[] betreffZeile = new String[3];
    
    // Betreff
    if (!"".equals(getDialog().getRepresentativePage().getAddressPanel().getCompanyField().getText().trim())) {
      
      // Zeile 1
      if (!("".equals(getFirstNameField().getText().trim())) ||
          !("".equals(getNameField().getText().trim()))) {
        // Example: first name "F" and name "N" gives "F N". Only one of the two needs to be
        // filled, so an empty first name yields " N" with a leading space.
        betreffZeile[counter] = buffer.append(getFirstNameField().getText().trim()).
        append(" ").append(getNameField().getText().trim()).toString();
        ++counter;
      }
      
      buffer.setLength(0);
      
      // Zeile 2
      if (!("".equals(getZipCityPanel().getPlzText().trim())) ||
          !("".equals(getZipCityPanel().getOrtText().trim()))) {
        // The counter is not advanced here, so this text lands in slot 0 or 1 depending on whether
        // a name line was written.
        betreffZeile[counter] = buffer.append(getZipCityPanel().getPlzText().trim()).
        append(" ").append(getZipCityPanel().getOrtText().trim()).toString();
      }
      
      // gibt es noch unbelegte Zeilen, dann muessen diese aufgefüllt werden
      for (int i = 0; i < 3; i++) {
        // Empty strings replace null slots so the accessor always receives a string for each key.
        if (betreffZeile[i] == null) betreffZeile[i] = ""; 
      }
      
      
      for (int i = 0; i < betreffZeile.length; i++) {
        // Slot i goes to key MDT_CBetreff(i+1).
        if (i == 0) accessor.setField("MDT_CBetreff1", betreffZeile[i]);
        if (i == 1) accessor.setField("MDT_CBetreff2", betreffZeile[i]);
        if (i == 2) accessor.setField("MDT_CBetreff3", betreffZeile[i]);
      }
      
      
      // Die Adressfelder müssen mit dem Vertreternamen belegt werden
      String[] adressFelder = new String[5];
      // Address lines are packed from slot 0 without gaps. Example: company "C", empty first name,
      // name "N" and zip/city "8000 X" give lines "C", "N", "8000 X", "", "".
      counter = 0;
      
      if (!"".equals(getDialog().getRepresentativePage().getAddressPanel().getCompanyField().getText().trim())) {   // enthält der Vertreter eine Firma oder Büro-Name
        // name
        adressFelder[counter] = getDialog().getRepresentativePage().getAddressPanel().getCompanyField().getText().trim();
        ++counter;
      }

      
      if (!("".equals(getDialog().getRepresentativePage().getAddressPanel().getFirstNameField().getText().trim()))) {     // hat der Vertreter einen Vornamen?
        // vorname
        adressFelder[counter] = getDialog().getRepresentativePage().getAddressPanel().getFirstNameField().getText().trim();
        ++counter;
      }
      
           
      if (!("".equals(getDialog().getRepresentativePage().getAddressPanel().getNameField().getText().trim()))) {     // hat der Vertreter einen Namen?
        // name
        adressFelder[counter] = getDialog().getRepresentativePage().getAddressPanel().getNameField().getText().trim();
        ++counter;
      }
      
      // Zip and city are joined before trimming; if both are empty the result is a single space,
      // which the trim check below skips.
      String rueckFeld5 = getDialog().getRepresentativePage().getAddressPanel().getPlzText() + " " + getDialog().getRepresentativePage().getAddressPanel().getOrtText();
      
      if (!("".equals(rueckFeld5.trim()))) {
        // plz and city
        adressFelder[counter] = rueckFeld5.trim();
        
      }

      // Pads the unused address slots with empty strings.
      for (int i = 0; i < 5; i++) {
        if (adressFelder[i] == null) adressFelder[i] = ""; 
      }

      
      
      // einfügen der adress felder
      for (int i = 0; i < adressFelder.length; i++) {
        // Slot i goes to key MDT_CAdresse(i+1).
        if (i == 0) accessor.setField("MDT_CAdresse1", adressFelder[i]);
        if (i == 1) accessor.setField("MDT_CAdresse2", adressFelder[i]);
        if (i == 2) accessor.setField("MDT_CAdresse3", adressFelder[i]);
        if (i == 3) accessor.setField("MDT_CAdresse4", adressFelder[i]);
        if (i == 4) accessor.setField("MDT_CAdresse5", adressFelder[i]);
      }
      
      
      
      
    } else {    // sind gar keine Vertreterdaten da, die kopierten Mandanten Adressen
      
      // Betreffzeilen müssen geleert werden
      accessor.setField("MDT_CBetreff1", "");
      accessor.setField("MDT_CBetreff2", "");
      accessor.setField("MDT_CBetreff3", "");
      
      buffer.setLength(0);
      
      // die Adressfelder müssen mit den Mandanten Daten belegt werden
      String[] adressFelder = new String[5];
      // Same gap-free packing as above, using name line, street, addition (Zusatz) and
      // country-zip-city.
      counter = 0;
      
      // vorname, name in eine zeile
      if (!("".equals(getFirstNameField().getText().trim())) || !("".equals(getNameField().getText().trim()))) {
        // A fresh buffer is used here; the setLength(0) above leaves it empty, as it already was.
        adressFelder[counter] = buffer.append(getFirstNameField().getText().trim()).append(" ").append(getNameField().getText().trim()).toString();
        ++counter;
      }
      
      // strasse
      if (!("".equals(getStreetField().getText().trim()))) {
        adressFelder[counter] = getStreetField().getText().trim();
        ++counter;
      }
      
      // zusatz
      if (!("".equals(getZusatzField().getText().trim()))) {
        adressFelder[counter] = getZusatzField().getText().trim();
        ++counter;
      }
      
      // land-plz ort
      if (!("".equals(getZipCityPanel().getOrtText().trim()))) {
        // Written only when the city is filled. Example: country code "CH", zip "8000", city "X"
        // give "CH-8000 X".
        adressFelder[counter] = (getZipCityPanel().getLandField().getSelectedCode().toString()).trim() + "-"  +   (getZipCityPanel().getPlzText()).trim() + " " + (getZipCityPanel().getOrtText()).trim();
      }
      
      // Pads the unused address slots with empty strings.
      for (int i = 0; i < 5; i++) {
        if (adressFelder[i] == null) adressFelder[i] = ""; 
      }
      
      
      
      //Einfügen der Adressfelder
      for (int i = 0; i < adressFelder.length; i++) {
        // Slot i goes to key MDT_CAdresse(i+1).
        if (i == 0) accessor.setField("MDT_CAdresse1", adressFelder[i]);
        if (i == 1) accessor.setField("MDT_CAdresse2", adressFelder[i]);
        if (i == 2) accessor.setField("MDT_CAdresse3", adressFelder[i]);
        if (i == 3) accessor.setField("MDT_CAdresse4", adressFelder[i]);
        if (i == 4) accessor.setField("MDT_CAdresse5", adressFelder[i]);
      }
      
      
      
    }

    
    // Written in both branches, as "first name name"; MDT_CNameMann1 gets the same text and
    // MDT_CNameFrau1 is cleared.
    accessor.setField("MDT_CName1", getFirstNameField().getText().trim() + " " + getNameField().getText().trim());
    accessor.setField("MDT_CNameMann1", getFirstNameField().getText().trim() + " " + getNameField().getText().trim());
    accessor.setField("MDT_CNameFrau1", "");
    
    // strasse
    String komma = "";
    // A comma follows the street only when one exists. Example: "S 1" with zip "8000" and city "X"
    // gives "S 1, 8000 X"; an empty street gives " 8000 X" with a leading space, since this text
    // is not trimmed.
    if (!("".equals(getStreetField().getText().trim()))) {
      komma = ",";
    }
    // strasse, plz ort
    String rueckFeld2 = 
      new StringBuffer(getStreetField().getText().trim()).append(komma)
                                                         .append(" ").append(getZipCityPanel().getPlzText().trim())
                                                         .append(" ").append(getZipCityPanel().getOrtText().trim()).toString();
    // The same street line goes to all three name-2 keys.
    accessor.setField("MDT_CName2", rueckFeld2);
    accessor.setField("MDT_CNameMann2", rueckFeld2);
    accessor.setField("MDT_CNameFrau2", rueckFeld2);
    
    // Rueckfragen an: vorname + " " + name, telefon
    String[] rueckZeile = new String[4];
     counter = 0;
    
    // The inquiry lines are written only when the taxpayer radio is selected; otherwise their
    // stored values stay as they were.
    if (dialog.getTaxpayerRadio().isSelected()) {
      // vorname und nachname
      if (!("".equals(getFirstNameField().getText().trim())) ||
        !("".equals(getNameField().getText().trim()))) {
        rueckZeile[counter] = getFirstNameField().getText().trim() + " " + getNameField().getText().trim();
        ++counter;
      }
      
      StringBuffer telefon = new StringBuffer();
      
      // Tel P
      if (!("".equals(getTelPField().getText().trim()))) {
        // Phone numbers are combined into one line. Example: private "1" and business "2" give
        // "Tel. P: 1 / Tel. G: 2"; with only the business number it is "Tel. G: 2" with no
        // separator.
        telefon.append("Tel. P: ");
        telefon.append(getTelPField().getText().trim());
      }
      
      // nur zusammen die Tel G, anhängen
      if (!("".equals(getTelGField().getText().trim()))) {
        if (!("".equals(telefon.toString().trim()))) {telefon.append(" / ");}
        telefon.append("Tel. G: ");
        telefon.append(getTelGField().getText().trim());
      }
      if (!("".equals(telefon.toString().trim()))) {
        // einfügen der Tel. infomationen
        rueckZeile[counter] = telefon.toString().trim();
        ++counter;
      }
      
      
      // At most two of the four inquiry lines get text; the rest are written empty.
      for (int i = 0; i < 4; i++) {
        if (rueckZeile[i] == null) rueckZeile[i] = "";
      }
      
      
      
      for (int i = 0; i < rueckZeile.length; i++) {
        // Slot i goes to key MDT_CRueckfrage(i+1).
        if (i == 0) accessor.setField("MDT_CRueckfrage1", rueckZeile[i]);
        if (i == 1) accessor.setField("MDT_CRueckfrage2", rueckZeile[i]);
        if (i == 2) accessor.setField("MDT_CRueckfrage3", rueckZeile[i]);
        if (i == 3) accessor.setField("MDT_CRueckfrage4", rueckZeile[i]);
      }
    }
    
  }
  
  
  /**
   * Checks the zip and city first, then the register number, and reports only the first missing
   * one. It reads registerNrField directly, so getRegisterNrField must already have created it,
   * which setFieldSizes and createPanel both do.
   */
  protected boolean validateFields() {
   if (!(getZipCityPanel().checkValid())) {
     return showMissingField(getZipCityPanel(),ch.talterio.jfw.TextResources.getInstance().getText("_LblLandPlzOrtObli"));
   } else if (!ch.talterio.jfw.util.PathUtil.isFilled(registerNrField.getText())) {
     return showMissingField(registerNrField,ch.talterio.jfw.TextResources.getInstance().getText("_LblRegisterNrObli"));
   }
   return true;
  }
  
  /**
   * Shows the "field must not be empty" message with the field label inserted. Focus is then
   * requested through invokeLater, so it is applied after the current event handling has finished.
   * Always returns false so that validators can return its result directly.
   */
  protected boolean showMissingField(final JComponent component, String name) {
    ch.talterio.jfw.MessageUtil.showMessage(getDialog(),"_Stammdaten","_FeldDarfNichtLeerSein",new String[]{name});
    
    Runnable runnable = new Runnable() {
      public void run() {
        component.requestFocus();
      }
    };
    SwingUtilities.invokeLater(runnable);
    
    return false;
  }
  
  /**
   * Builds a two-column grid with labels in column 0 and inputs in column 1 on rows 2 to 7; rows 0
   * and 1 stay free. The first name and name fields are not placed here and are reachable through
   * getFirstField and getSecondField.
   */
  protected ch.talterio.jfw.components.BasePanel createPanel() {
    ch.talterio.jfw.components.BasePanel panel = new ch.talterio.jfw.components.BasePanel();
    panel.setLayout(new GridBagLayout());
    
    panel.setOpaque(false);
    
    // Divers
    zusatzLabel = new ch.talterio.jfw.components.TextLabel("_Zusatz");
    SizeUtil.setWidth(zusatzLabel,16);
    emailLabel = new ch.talterio.jfw.components.TextLabel("_LblEMail");
    SizeUtil.setWidth(emailLabel,16);
    telPgLabel = new ch.talterio.jfw.components.TextLabel("_LblTelPG");
    SizeUtil.setWidth(telPgLabel,16);
    registerNrLabel = new ch.talterio.jfw.components.TextLabel("_LblRegisterNrObli");
    SizeUtil.setWidth(registerNrLabel,16);
    landPlzOrtLabel = new ch.talterio.jfw.components.TextLabel("_LblLandPlzOrtObli");
    SizeUtil.setWidth(landPlzOrtLabel,17);
    streetLabel = new ch.talterio.jfw.components.TextLabel("_Strasse");
    SizeUtil.setWidth(streetLabel,16);
    
    GridBagConstraints constraints1 = new GridBagConstraints();
    GridBagConstraints constraints2 = new GridBagConstraints();
    GridBagConstraints constraints3 = new GridBagConstraints();
    GridBagConstraints constraints4 = new GridBagConstraints();
    GridBagConstraints constraints5 = new GridBagConstraints();
    GridBagConstraints constraints6 = new GridBagConstraints();
    GridBagConstraints constraints7 = new GridBagConstraints();
    GridBagConstraints constraints8 = new GridBagConstraints();
    GridBagConstraints constraints9 = new GridBagConstraints();
    GridBagConstraints constraints10 = new GridBagConstraints();
    GridBagConstraints constraints11 = new GridBagConstraints();
    GridBagConstraints constraints12 = new GridBagConstraints();
    
    constraints5.gridx=0;
    constraints5.gridy=2;
    constraints5.insets=new Insets(2,2,2,2);
    constraints5.anchor=GridBagConstraints.WEST;
    
    constraints6.gridx=0;
    constraints6.gridy=3;
    constraints6.anchor=GridBagConstraints.WEST;
    constraints6.insets=new Insets(2,2,2,2);
    
    constraints7.gridx=0;
    constraints7.gridy=4;
    constraints7.anchor=GridBagConstraints.WEST;
    constraints7.insets=new Insets(2,2,2,2);
    
    constraints8.gridx=0;
    constraints8.gridy=5;
    constraints8.anchor=GridBagConstraints.WEST;
    constraints8.insets=new Insets(2,2,2,2);
    
    constraints9.gridx=0;
    constraints9.gridy=6;
    constraints9.anchor=GridBagConstraints.WEST;
    constraints9.insets=new Insets(2,2,2,2);
    
    constraints10.gridx=0;
    constraints10.gridy=7;
    constraints10.anchor=GridBagConstraints.WEST;
    constraints10.insets=new Insets(2,2,2,2);
    
    // The street, addition and email rows get weightx 1 with horizontal fill, so they take any
    // extra width.
    constraints11.gridx = 1;
    constraints11.gridy = 2;
    constraints11.weightx = 1;
    constraints11.fill = GridBagConstraints.HORIZONTAL;
    constraints11.anchor = GridBagConstraints.WEST;
    constraints11.insets=new Insets(2,2,2,2);
    
    constraints12.gridx = 1;
    constraints12.gridy = 3;
    constraints12.weightx = 1;
    constraints12.fill = GridBagConstraints.HORIZONTAL;
    constraints12.anchor = GridBagConstraints.WEST;
    constraints12.insets=new Insets(2,2,2,2);
    
    constraints1.gridx = 1;
    constraints1.gridy = 4;
    constraints1.fill = GridBagConstraints.BOTH;
    constraints1.anchor = GridBagConstraints.WEST;
    // The zip and city container is placed with no top or bottom inset and a left inset of -3,
    // unlike the labels and simple fields, which use 2 on every side.
    constraints1.insets=new java.awt.Insets(0,-3,0,0);

    // The register number and phone rows set no insets here; their spacing comes from the insets
    // inside getRegisterNrPanel and getTelPanel.
    constraints2.gridx = 1;
    constraints2.gridy = 5;
    constraints2.fill = GridBagConstraints.BOTH;
    constraints2.anchor = GridBagConstraints.WEST;
    
    constraints3.gridx = 1;
    constraints3.gridy = 6;
    constraints3.fill = GridBagConstraints.BOTH;
    constraints3.anchor = GridBagConstraints.WEST;
    
    constraints4.gridx = 1;
    constraints4.gridy = 7;
    constraints4.weightx = 1;
    constraints4.fill = GridBagConstraints.HORIZONTAL;
    constraints4.anchor = GridBagConstraints.WEST;
    constraints4.insets=new Insets(2,2,2,2);
    
    
    panel.add(streetLabel,constraints5);
    panel.add(zusatzLabel,constraints6);
    panel.add(landPlzOrtLabel,constraints7);
    panel.add(registerNrLabel,constraints8);
    panel.add(telPgLabel,constraints9);
    panel.add(emailLabel,constraints10);
    panel.add(getStreetField(),constraints11);
    panel.add(getZusatzField(),constraints12);
    panel.add(getZipCityContainer(),constraints1);
    panel.add(getRegisterNrPanel(),constraints2);
    panel.add(getTelPanel(),constraints3);
    panel.add(getEmailField(),constraints4);
    
    return panel;
  }
  
  

  /** The first name field (first field of the name panels). */
  protected ch.talterio.jfw.components.InputField getFirstField() {
    return getFirstNameField();
  }

  /** The name field (second field of the name panels). */
  protected ch.talterio.jfw.components.InputField getSecondField() {
    return getNameField();
  }

  public ch.talterio.jfw.components.InputField getFirstNameField() {
    if (firstNameField == null) {
      firstNameField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(32)); 
    }
    return firstNameField;
  }
  public ch.talterio.jfw.components.InputField getNameField() {
    if (nameField == null) {
      nameField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(32));
    }
    return nameField;
  }
  public ch.talterio.jfw.components.InputField getStreetField() {
    if (streetField == null) {
      streetField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(32));
    }
    return streetField;
  }
  private ch.talterio.jfw.components.InputField getZusatzField() {
    if (zusatzField == null) {
      zusatzField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(32));
    }
    return zusatzField;
  }
  /**
   * Wraps the zip and city panel in a BorderLayout container so it fills the grid cell it is
   * given.
   */
  private ch.talterio.jfw.components.BasePanel getZipCityContainer() {
    if (zipCityContainer == null) {
      zipCityContainer = new ch.talterio.jfw.components.BasePanel();
      zipCityContainer.setLayout(new java.awt.BorderLayout());
      zipCityContainer.setOpaque(false);
      zipCityContainer.add(getZipCityPanel(),BorderLayout.CENTER);
    }
    return zipCityContainer;
  }
  
  /**
   * The zip and city panel gets this panel and the dialog when it is created, so it can reach
   * both.
   */
  ZipCityPanel getZipCityPanel() {
    if (zipCityPanel == null) {
      zipCityPanel = new ZipCityPanel(this,dialog);
    }
    return zipCityPanel;
  }
  
  /**
   * Puts the register number field on the left and a hint label, created with empty text, to its
   * right, which takes the extra width.
   */
  private ch.talterio.jfw.components.BasePanel getRegisterNrPanel() {
    if (registerNrPanel == null) {
      registerNrHintLabel = new ch.talterio.jfw.components.TextLabel("");
      GridBagConstraints constraints1 = new GridBagConstraints();
      GridBagConstraints constraints2 = new GridBagConstraints();
    
      registerNrPanel = new ch.talterio.jfw.components.BasePanel();
      registerNrPanel.setOpaque(false);
      registerNrPanel.setLayout(new GridBagLayout());
      
      constraints1.gridx = 0;
      constraints1.gridy = 0;
      constraints1.weightx = 1;
      constraints1.anchor = GridBagConstraints.WEST;
      constraints1.insets = new Insets ( 2, 2, 2, 2 );
      
      constraints2.gridx = 1;
      constraints2.gridy = 0;
      constraints2.fill = GridBagConstraints.HORIZONTAL;
      constraints2.insets = new Insets ( 2, 2, 2, 2 );
      constraints2.weightx = 1.0;
      constraints2.anchor = GridBagConstraints.WEST;
      
      registerNrPanel.add(getRegisterNrField(),constraints1);
      registerNrPanel.add(registerNrHintLabel,constraints2);
      
    }
    return registerNrPanel;
  }
  
  
  /**
   * The field's name is set to "Registernr" on creation.
   */
  RegisterNrField getRegisterNrField() {
    if (registerNrField == null) {
      registerNrField = new RegisterNrField();
      registerNrField.setName("Registernr");
      
      // Leaving the field updates the municipality only when the input is already valid; invalid
      // text is left as it is, with no selection change.
      registerNrField.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent event) {
          if (registerNrField.isInputValid()) {
            onRegisterNrChanged();
          }
        }
      });
      
      registerNrField.addKeyListener(new java.awt.event.KeyListener() {
        public void keyPressed(java.awt.event.KeyEvent event) {
          // Enter validates the input through validateInput. On failure the key code is replaced
          // with -1, so handling that runs after this listener no longer sees VK_ENTER.
          if (event.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            if (registerNrField.validateInput()) {
              onRegisterNrChanged();
            } else {
              event.setKeyCode(-1);
            }
          }
        }
        public void keyReleased(java.awt.event.KeyEvent event) {
        }
        public void keyTyped(java.awt.event.KeyEvent event) {
        }
      });
      
    }
    
    return registerNrField;
  }
  
  
  private ch.talterio.jfw.components.BasePanel getTelPanel() {
    if (telPanel == null) {
      GridBagConstraints constraintsP = new GridBagConstraints();
      GridBagConstraints constraintsG = new GridBagConstraints();

      telPanel = new ch.talterio.jfw.components.BasePanel();
      telPanel.setLayout(new GridBagLayout());
      telPanel.setOpaque(false);
      
      constraintsP.gridx=0;
      constraintsP.gridy=0;
      constraintsP.weightx=1;
      constraintsP.fill = GridBagConstraints.HORIZONTAL;
      constraintsP.anchor = GridBagConstraints.WEST;
      constraintsP.insets = new Insets(2,2,2,2);
      
      constraintsG.gridx = 1;
      constraintsG.gridy = 0;
      constraintsG.weightx = 1;
      constraintsG.fill = GridBagConstraints.HORIZONTAL;
      constraintsG.anchor = GridBagConstraints.WEST;
      constraintsG.insets = new Insets(2,2,2,2);
      
      telPanel.add(getTelPField(),constraintsP);
      telPanel.add(getTelGField(),constraintsG);
      
    }
    return telPanel;
  }
  
  
  /**
   * Both phone fields use a LimitedDocument built with 20, where the name fields use 32.
   */
  private ch.talterio.jfw.components.InputField getTelPField() {
    if (telPField == null) {
      telPField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(20));
    }
    return telPField;
  }

  private ch.talterio.jfw.components.InputField getTelGField() {
    if (telGField == null) {
      telGField = new ch.talterio.jfw.components.InputField(new ch.talterio.jfw.gui.LimitedDocument(20));
    }
    return telGField;
  }
  
  private ch.talterio.jfw.components.InputField getEmailField() {
    if (emailField == null) {
      // The email field is created as an EmailField but returned through the plain InputField
      // type.
      emailField = new ch.talterio.jfw.components.EmailField(new ch.talterio.jfw.gui.LimitedDocument(40));
    }
    return emailField;
  }

  

  public MasterDataDialog getDialog() {
    return dialog;
  }
  
  /** VOLLSTAENDIGER NAME: name vorname
   */
  /** The name the return is shown with (other name of getFullName). */
  public String getDisplayName() {
    return getFullName();
  }

  /**
   * Orders the name before the first name, e.g. name "N" and first name "F" give "N F". This is
   * the reverse of the order written to MDT_CName1.
   */
  public String getFullName() {
    return new StringBuffer(getNameField().getText().trim()).append(" ").append(getFirstNameField().getText().trim()).toString();
  }
  

  /** The address part of the page (the page itself: street, zip and city fields). */
  public AddressAware getAddressPanel() {
    return this;
  }

  /**
   * The zip and city field getters delegate to the zip and city panel, which creates it on first
   * use.
   */
  public ch.talterio.jfw.gui.InputField getZipField() {
    return getZipCityPanel().getZipField();
  }

  public ch.talterio.jfw.gui.InputField getCityField() {
    return getZipCityPanel().getCityField();
  }
}
