/*
 * Edits a company's master data in a tabbed dialog and keeps it in the jurSettings key store. The
 * constructor marks the mandatory fields and hooks the payment checkboxes. showDialog then calls
 * initFields, which enables, disables or hides field groups according to the stored MDT_NArt code,
 * fills the country and canton lists and loads the fields from jurSettings. On OK, validateInput
 * checks both tabs; saveToSettings writes the fields back only when the root panel is dirty, and
 * it derives the combined address keys through buildAddressLines; then runAfterSave may open a
 * follow-up form and the data store is committed. onBack and onCancel share one path that
 * validates, saves and stores the open workflow case.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.actions.TaxReturnAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.ui.ActionField;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.ComboField;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.jfw.ui.DialogWindowAdapter;
import ch.talterio.jfw.ui.DirtyField;
import ch.talterio.jfw.ui.FocusPolicy;
import ch.talterio.jfw.ui.HintBalloon;
import ch.talterio.jfw.ui.InputArea;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.ListField;
import ch.talterio.jfw.ui.RadioField;
import ch.talterio.jfw.ui.TabbedPane;
import ch.talterio.jfw.ui.Validatable;
import ch.talterio.jfw.util.Util;
import ch.talterio.persistence.storage.DataStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog also listens to its own payment checkboxes, so it serves both as the window and as
 * their item listener.
 */
public class CompanyRegistrationDialog extends FirmDataDialog implements ItemListener {

	protected boolean initialized = false;
	/**
	 * Set from MDT_BKoerperschaft in loadFromSettings, together with the Koerperschaft checkbox.
	 */
	protected boolean corporationFlag = false;
	private boolean saved = false;

	/**
	 * Only mandatory markers and listeners are set up here; the field values stay empty until
	 * showDialog runs initFields.
	 */
	public CompanyRegistrationDialog(Frame parent) {
		super(parent);
		setFieldsEditable();
		addPaymentListeners();
	}

	/**
	 * Adds two triggers for the password hint: one about 1.5 seconds after the window first opens,
	 * and another each time the first tab is selected again.
	 */
	@Override
	protected void initContentPane() {
		super.initContentPane();
		this.addWindowListener(new DialogWindowAdapter() {
			public void windowOpened(WindowEvent e) {
				(new ch.talterio.jfw.concurrent.BackgroundThread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException ee) {
						}

						SwingUtilities.invokeLater(
								new Runnable() {
									public void run() {
										showPasswordHint();
									}
								}
						);
					}
				})).start();
			}
		});

		getTabbedPane().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The source check guards the cast, and only a switch to index 0 shows the hint
				// again.
				if (e.getSource() instanceof TabbedPane) {
					if (((TabbedPane) e.getSource()).getSelectedIndex() == 0)
						showPasswordHint();
				}
			}
		});
	}

	/**
	 * The balloon appears only when all four conditions hold: MDT_BPasswort is 1, the checkbox is
	 * ticked, MDT_BUebernommen is 1 and the attachment context reports password protection.
	 * saveToSettings writes MDT_BUebernommen as 0, so after a save from this dialog the hint
	 * condition no longer holds.
	 */
	private void showPasswordHint() {
		if (jurSettings.getInt("MDT_BPasswort") == 1) {
			if (getPasswordCheckBox().isSelected()) {
				int uebernommen = jurSettings.getInt("MDT_BUebernommen");
				AttachmentContext attCtx = Start.getInstance().getAttachmentContext();
				if (uebernommen == 1 && attCtx.isPasswordProtected()) {
					String msg = AppContext.getInstance().getText("_lblPasswortHinweis");
					String caption = AppContext.getInstance().getText("_lblPasswortHinweisTitle");
					HintBalloon.getInstance().show(passwordCheckBox, caption, msg);
				}
			}
		}
	}

	/**
	 * Sets field states from the stored code, builds the code list models and selects the
	 * rueckfrage radio as the default. loadFromSettings runs last so that stored values, including
	 * the representative radio flags, override what was set here.
	 */
	private void initFields() {
		// Stored in the inherited artCode field; validateInput reads it later to skip the founding
		// date check for codes 12 and 14.
		this.artCode = jurSettings.getInt("MDT_NArt");

		// Each case only switches states off, and codes outside 11 to 15 leave the fields as
		// built. Codes 12 and 14 disable the founding date, which matches validateInput skipping
		// that check for them.
		switch (this.artCode) {
			case 11:
				getKoeperCheckBox().setEnabled(false);
				break;
			case 12:
				disableFields();
				foundingLabel.setEnabled(false);
				getFoundingDateField().setEnabled(false);
				getKoeperCheckBox().setEnabled(false);
				break;
			case 13:
				hideRelatedFields();
				break;
			case 14:
				disableFields();
				disableBranchFields();
				hideRelatedFields();
				foundingLabel.setEnabled(false);
				getFoundingDateField().setEnabled(false);
				getKoeperCheckBox().setEnabled(false);
				break;
			case 15:
				disableFields();
				hideOptionalPanel();
				hideRelatedFields();
				getKoeperCheckBox().setEnabled(false);
				getOhneGeschaeftCheckBox().setEnabled(false);
				getIdeellerZweckCheckBox().setEnabled(false);
				break;
			default:
				break;
		}

		// The Land table is sorted before it is wrapped, so both country models built from it list
		// entries in that sorted order.
		AppContext.getInstance().getCodeTables().getTable("Land").sort(2);
		getZipCountryCodeField().setCodeModel(new CodeListModel(AppContext.getInstance().getCodeTables().getTable("Land")));
		getCountryCodeField().setCodeModel(new CodeListModel(AppContext.getInstance().getCodeTables().getTable("Land")));
		getSpacerField().setCodeModel(new CodeListModel(AppContext.getInstance().getCodeTables().getTable("Kanton")));
		// Default choice for the representative radios; loadFromSettings replaces it only when a
		// stored flag is non-zero.
		getRueckfrageRadio().setSelected(true);

		loadFromSettings();
	}

	private void hideOptionalPanel() {
		getOptionalPanel().setVisible(false);
	}

	/**
	 * Disables the eight organ labels and all sixteen organ fields, which form four groups of
	 * name, address, phone and email.
	 */
	private void disableFields() {
		boolean enabled = false;

		organNameLabel.setEnabled(enabled);
		organAddressLabel.setEnabled(enabled);
		organEmailLabel.setEnabled(enabled);
		organPhoneLabel.setEnabled(enabled);
		organPresiLabel.setEnabled(enabled);
		organGsLabel.setEnabled(enabled);
		organRwLabel.setEnabled(enabled);
		organRsLabel.setEnabled(enabled);

		getOrganNameField().setEnabled(enabled);
		getOrganStreetField().setEnabled(enabled);
		getOrganTelefonField().setEnabled(enabled);
		getOrganEmailField().setEnabled(enabled);
		getOrganFaxField().setEnabled(enabled);
		getOrganZipField().setEnabled(enabled);
		getOrganHandyField().setEnabled(enabled);
		getOrganSecondField().setEnabled(enabled);
		getOrganAddressField().setEnabled(enabled);
		getOrganFaxField2().setEnabled(enabled);
		getOrganCityField().setEnabled(enabled);
		getOrganThirdEmailField().setEnabled(enabled);
		getOrganCountryField().setEnabled(enabled);
		getOrganExtraField().setEnabled(enabled);
		getOrganLandField().setEnabled(enabled);
		getOrganFourthEmailField().setEnabled(enabled);
	}

	/**
	 * Turns off the branch label and the three branch checkboxes that runAfterSave later inspects.
	 */
	private void disableBranchFields() {
		boolean enabled = false;

		branchLabel.setEnabled(enabled);
		getKtBox().setEnabled(enabled);
		getGrBox().setEnabled(enabled);
		getIntBox().setEnabled(enabled);
	}

	/**
	 * Hides immoLabel and both Immo boxes; this changes their visibility, not their enabled state.
	 */
	private void hideRelatedFields() {
		boolean enabled = false;

		immoLabel.setVisible(enabled);
		getImmoYesBox().setVisible(enabled);
		getImmoNoBox().setVisible(enabled);
	}

	/**
	 * Integer flags count as checked only when they equal 1. A date is set only when a calendar is
	 * stored, so a missing date leaves the field as it was.
	 */
	private void loadFromSettings() {
		// Stammdaten

		getNameField().setValue(jurSettings.getString("MDT_CFirmaGenaueBezeichnung1"));
		getName2Field().setValue(jurSettings.getString("MDT_CFirmaGenaueBezeichnung2"));
		getGrBox().setChecked(jurSettings.getInt("MDT_BZweigniederlassungGR") == 1);
		getKtBox().setChecked(jurSettings.getInt("MDT_BZweigniederlassungAndKT") == 1);
		getIntBox().setChecked(jurSettings.getInt("MDT_BZweigniederlassungAusland") == 1);
		if (jurSettings.getCalendar("MDT_DGruendung") != null) getFoundingDateField().setDate(jurSettings.getCalendar("MDT_DGruendung").getTime());
		if (jurSettings.getCalendar("MDT_DGeschaeftsjahrBeginn") != null) getBeginDateField().setDate(jurSettings.getCalendar("MDT_DGeschaeftsjahrBeginn").getTime());
		if (jurSettings.getCalendar("MDT_DGeschaeftsjahrEnde") != null) getEndDateField().setDate(jurSettings.getCalendar("MDT_DGeschaeftsjahrEnde").getTime());
		getRegisterField().loadValue(jurSettings.getString("MDT_CRegNr"));
		// The two Immo boxes are set as exact complements, so a missing value or 0 ticks the No
		// box.
		getImmoYesBox().setChecked(jurSettings.getInt("MDT_BImmobilienGesellschaft") == 1);
		getImmoNoBox().setChecked(jurSettings.getInt("MDT_BImmobilienGesellschaft") != 1);

		getUidField().loadValue(jurSettings.getString("MDT_CFirmaNr"));

		// Adressen
		getAddressLine1Field().setValue(jurSettings.getString("MDT_CNamePostAdr"));
		getNameFirma2Field().setValue(jurSettings.getString("MDT_CNamePostAdr2"));
		getAddressLine2Field().setValue(jurSettings.getString("MDT_CStrassePostAdr"));
		getAddressLine4Field().setValue(jurSettings.getString("MDT_CZusatzPostAdr"));
		getZipCountryCodeField().selectCode(jurSettings.getString("MDT_CLandPostAdr"));
		getZipField().setValue(jurSettings.getString("MDT_CPlzPostAdr"));
		getCityField().setValue(jurSettings.getString("MDT_COrtPostAdr"));
		getAddressLine3Field().setValue(jurSettings.getString("MDT_CStrasseHauptsitz"));
		getAddressLine5Field().setValue(jurSettings.getString("MDT_CZusatzHauptsitz"));
		getCountryCodeField().selectCode(jurSettings.getString("MDT_CLandHauptsitz"));
		getCountryField().setValue(jurSettings.getString("MDT_CPlzHauptsitz"));
		getCityNameField().setValue(jurSettings.getString("MDT_COrtHauptsitz"));
		getSpacerField().selectCode(jurSettings.getString("MDT_CKantonHauptsitz"));

		// When the stored country code matched no list entry (index -1), the field falls back to
		// CH; the same applies to the head office country below.
		if (getZipCountryCodeField().getSelectedIndex() == -1) {
			getZipCountryCodeField().setSelectedItem("CH");
		}

		if (getCountryCodeField().getSelectedIndex() == -1) {
			getCountryCodeField().setSelectedItem("CH");
		}

		// Organ slots map by position, not by getter name. Slot 2 uses the Fax, Zip, Handy and
		// Second fields, slot 3 uses Address, Fax2, City and ThirdEmail, and slot 4 uses Country,
		// Extra, Land and FourthEmail. saveToSettings uses the same mapping.
		getOrganNameField().setValue(jurSettings.getString("MDT_COrganName1"));
		getOrganStreetField().setValue(jurSettings.getString("MDT_COrganAdresse1"));
		getOrganTelefonField().setValue(jurSettings.getString("MDT_COrganTelefon1"));
		getOrganEmailField().setValue(jurSettings.getString("MDT_COrganEmail1"));

		getOrganFaxField().setValue(jurSettings.getString("MDT_COrganName2"));
		getOrganZipField().setValue(jurSettings.getString("MDT_COrganAdresse2"));
		getOrganHandyField().setValue(jurSettings.getString("MDT_COrganTelefon2"));
		getOrganSecondField().setValue(jurSettings.getString("MDT_COrganEmail2"));

		getOrganAddressField().setValue(jurSettings.getString("MDT_COrganName3"));
		getOrganFaxField2().setValue(jurSettings.getString("MDT_COrganAdresse3"));
		getOrganCityField().setValue(jurSettings.getString("MDT_COrganTelefon3"));
		getOrganThirdEmailField().setValue(jurSettings.getString("MDT_COrganEmail3"));

		getOrganCountryField().setValue(jurSettings.getString("MDT_COrganName4"));
		getOrganExtraField().setValue(jurSettings.getString("MDT_COrganAdresse4"));
		getOrganLandField().setValue(jurSettings.getString("MDT_COrganTelefon4"));
		getOrganFourthEmailField().setValue(jurSettings.getString("MDT_COrganEmail4"));

		// Korporation

		getKoeperCheckBox().setSelected(jurSettings.getInt("MDT_BKoerperschaft") == 1);
		corporationFlag = jurSettings.getInt("MDT_BKoerperschaft") == 1 ? true : false;

		getIdeellerZweckCheckBox().setSelected(jurSettings.getInt("MDT_BIdeellerZweck") == 1);
		getOhneGeschaeftCheckBox().setSelected(jurSettings.getInt("MDT_BGesellschaftOhneGeschaeft") == 1);

		// Generelles

		getGrBox().setSelected(jurSettings.getInt("MDT_BZweigniederlassungGR") == 1);
		getKtBox().setSelected(jurSettings.getInt("MDT_BZweigniederlassungAndKT") == 1);
		getIntBox().setSelected(jurSettings.getInt("MDT_BZweigniederlassungAusland") == 1);
		passwordCheckBox.setChecked(jurSettings.getInt("MDT_BPasswort") == 1);


		// Vertreter
		if (jurSettings.getInt("MDT_BRueckVertreter") != 0 || jurSettings.getInt("MDT_BRueckSeparat") != 0) {
			vertreterRadio.setSelected(false);
			rueckfrageRadio.setSelected(false);
			if (jurSettings.getInt("MDT_BRueckVertreter") == 1) {
				vertreterRadio.setChosen(jurSettings.getInt("MDT_BRueckVertreter") == 1);
			}
			if (jurSettings.getInt("MDT_BRueckSeparat") == 1) {
				rueckfrageRadio.setChosen(jurSettings.getInt("MDT_BRueckSeparat") == 1);
			}
		}

		representativeLine1Field.setValue(jurSettings.getString("MDT_CVertreterAdr1"));
		representativeLine2Field.setValue(jurSettings.getString("MDT_CVertreterAdr2"));
		representativeLine3Field.setValue(jurSettings.getString("MDT_CVertreterAdr3"));
		// As the keys show, salutationField and salutationField2 hold the representative's
		// postcode and town.
		salutationField.setValue(jurSettings.getString("MDT_CVertreterAdrPLZ"));
		salutationField2.setValue(jurSettings.getString("MDT_CVertreterAdrOrt"));
		representativePhoneField.setValue(jurSettings.getString("MDT_CVertreterTel"));
		representativeFaxField.setValue(jurSettings.getString("MDT_CVertreterFax"));
		representativeEmailField.setValue(jurSettings.getString("MDT_CVertreterEMail"));
		// The payment address view loads its own values, separately from the keys above.
		getZahladresseView().loadValues();
	}

	private void saveToSettings() {
		jurSettings.put("MDT_CFirmaGenaueBezeichnung1", getNameField().getText());
		jurSettings.put("MDT_CFirmaGenaueBezeichnung2", getName2Field().getText());
		jurSettings.put("MDT_BZweigniederlassungGR", new Double(Util.toDouble(getGrBox().isSelected())));
		jurSettings.put("MDT_BZweigniederlassungAndKT", new Double(Util.toDouble(getKtBox().isSelected())));
		jurSettings.put("MDT_BZweigniederlassungAusland", new Double(Util.toDouble(getIntBox().isSelected())));
		jurSettings.put("MDT_DGruendung", Util.toCalendar(getFoundingDateField().getDate()));
		jurSettings.put("MDT_DGeschaeftsjahrBeginn", Util.toCalendar(getBeginDateField().getDate()));
		jurSettings.put("MDT_DGeschaeftsjahrEnde", Util.toCalendar(getEndDateField().getDate()));
		// The business year begin and end are also stored as the effective period of tax
		// liability.
		jurSettings.put("MDT_DSteuerpflichtVonEffektiv", Util.toCalendar(getBeginDateField().getDate()));
		jurSettings.put("MDT_DSteuerpflichtBisEffektiv", Util.toCalendar(getEndDateField().getDate()));
		jurSettings.put("MDT_CRegNr", getRegisterField().getText());
		// the field holds the digits only: the number the upload signs in with
		jurSettings.put("MDT_CRegNrUnformatiert", getRegisterField().getText());
		jurSettings.put("MDT_CFirmaNr", getUidField().getText());
		jurSettings.put("MDT_BImmobilienGesellschaft", new Double(Util.toDouble(getImmoYesBox().isSelected())));
		jurSettings.put("MDT_CNamePostAdr", getAddressLine1Field().getText());
		jurSettings.put("MDT_CNamePostAdr2", this.getNameFirma2Field().getText());
		jurSettings.put("MDT_CStrassePostAdr", getAddressLine2Field().getText());
		jurSettings.put("MDT_CZusatzPostAdr", this.getAddressLine4Field().getText());
		jurSettings.put("MDT_CLandPostAdr", this.getZipCountryCodeField().getSelectedItem());
		jurSettings.put("MDT_CPlzPostAdr", this.getZipField().getText());
		jurSettings.put("MDT_COrtPostAdr", this.getCityField().getText());
		jurSettings.put("MDT_CStrasseHauptsitz", this.getAddressLine3Field().getText());
		jurSettings.put("MDT_CZusatzHauptsitz", this.getAddressLine5Field().getText());
		jurSettings.put("MDT_CLandHauptsitz", this.getCountryCodeField().getSelectedItem());
		jurSettings.put("MDT_CPlzHauptsitz", this.getCountryField().getText());
		jurSettings.put("MDT_COrtHauptsitz", this.getCityNameField().getText());
		jurSettings.put("MDT_CKantonHauptsitz", this.getSpacerField().getSelectedItem());
		// Example: country CH, postcode 1234 and town C give CH-1234 C.
		jurSettings.put("MDT_CHauptsitzAdresse2", this.getCountryCodeField().getSelectedItem() + "-" + this.getCountryField().getText() + " " + this.getCityNameField().getText());

		jurSettings.put("MDT_COrganName1", this.getOrganNameField().getText());
		jurSettings.put("MDT_COrganName2", this.getOrganFaxField().getText());
		jurSettings.put("MDT_COrganName3", this.getOrganAddressField().getText());
		jurSettings.put("MDT_COrganName4", this.getOrganCountryField().getText());

		jurSettings.put("MDT_COrganAdresse1", this.getOrganStreetField().getText());
		jurSettings.put("MDT_COrganAdresse2", this.getOrganZipField().getText());
		jurSettings.put("MDT_COrganAdresse3", this.getOrganFaxField2().getText());
		jurSettings.put("MDT_COrganAdresse4", this.getOrganExtraField().getText());

		jurSettings.put("MDT_COrganTelefon1", this.getOrganTelefonField().getText());
		jurSettings.put("MDT_COrganTelefon2", this.getOrganHandyField().getText());
		jurSettings.put("MDT_COrganTelefon3", this.getOrganCityField().getText());
		jurSettings.put("MDT_COrganTelefon4", this.getOrganLandField().getText());

		jurSettings.put("MDT_COrganEmail1", this.getOrganEmailField().getText());
		jurSettings.put("MDT_COrganEmail2", this.getOrganSecondField().getText());
		jurSettings.put("MDT_COrganEmail3", this.getOrganThirdEmailField().getText());
		jurSettings.put("MDT_COrganEmail4", this.getOrganFourthEmailField().getText());

		jurSettings.put("MDT_BKoerperschaft", new Double(Util.toDouble(getKoeperCheckBox().isSelected())));
		jurSettings.put("MDT_BIdeellerZweck", new Double(Util.toDouble(getIdeellerZweckCheckBox().isSelected())));
		jurSettings.put("MDT_BGesellschaftOhneGeschaeft", new Double(Util.toDouble(getOhneGeschaeftCheckBox().isSelected())));

		// A ticked box keeps the existing hash unless a new password was entered. Unticking clears
		// the hash, so the protection is removed on save.
		if (getPasswordCheckBox().isSelected()) {
			jurSettings.put("MDT_BPasswort", new Double(1.0));

			if (Util.isSet(password)) {
				ch.talterio.jfw.crypto.PasswordDigest pc = new ch.talterio.jfw.crypto.PasswordDigest();
				pc.update(password);
				Start.getInstance().getAttachmentContext().setPasswordHash(pc.digest());
			}

		} else {
			jurSettings.put("MDT_BPasswort", new Double(0.0));
			Start.getInstance().getAttachmentContext().setPasswordHash((byte[]) null);
		}


		// The display name and both municipality keys are copied from the company name and head
		// office town fields.
		jurSettings.put("MDT_CTaxDisplayName", this.getNameField().getText());
		jurSettings.put("MDT_CGemeinde", this.getCityNameField().getText());
		jurSettings.put("MDT_CGemeindeFraktion", this.getCityNameField().getText());

		// The trimmed second name is appended after a comma only when it is non-empty. For
		// example, N and Z give N, Z, while N with a blank second name gives N.
		String cName1 = null;
		cName1 = getNameField().getText().trim();
		if (getName2Field().getText().trim().length() > 0) {
			cName1 += ", " + getName2Field().getText().trim();
		}
		jurSettings.put("MDT_CName1", cName1);

		// Builds head office street, then extra, each followed by a comma and a space, then
		// country-postcode and town. If the extra is empty, only the street is used; if both are
		// empty, the value starts with a single space. Example: street S, no extra, CH, 1234 and C
		// give S, CH-1234 C.
		String cName2 = null;
		if (getAddressLine5Field().getText().length() > 0) {
			cName2 = this.getAddressLine3Field().getText() + ", " + this.getAddressLine5Field().getText() + ", ";
		} else {
			if (this.getAddressLine3Field().getText().length() > 0) {
				cName2 = this.getAddressLine3Field().getText() + ", ";
			} else {
				cName2 = " ";
			}
		}
		cName2 += this.getCountryCodeField().getSelectedItem() + "-" + this.getCountryField().getText() + " " + this.getCityNameField().getText();
		jurSettings.put("MDT_CName2", cName2);

		// The tax year is written as a fixed constant, the same value validateInput uses for its
		// date bounds.
		jurSettings.put("MDT_NJahr", new Double(2021));
		// Both flags are cleared first, so at most one of them ends at 1, following the if-else on
		// the radios.
		jurSettings.put("MDT_BRueckVertreter", new Double(Util.toDouble(false)));
		jurSettings.put("MDT_BRueckSeparat", new Double(Util.toDouble(false)));

		if (this.vertreterRadio.isSelected()) {
			jurSettings.put("MDT_BRueckVertreter", new Double(Util.toDouble(true)));
		} else if (this.rueckfrageRadio.isSelected()) {
			jurSettings.put("MDT_BRueckSeparat", new Double(Util.toDouble(true)));
		}

		jurSettings.put("MDT_CVertreterAdr1", this.getRepresentativeLine1Field().getText());
		jurSettings.put("MDT_CVertreterAdr2", this.getRepresentativeLine2Field().getText());
		jurSettings.put("MDT_CVertreterAdr3", this.getRepresentativeLine3Field().getText());
		jurSettings.put("MDT_CVertreterAdrPLZ", this.getSalutationField().getText());
		jurSettings.put("MDT_CVertreterAdrOrt", this.getSalutationField2().getText());
		jurSettings.put("MDT_CVertreterTel", this.getRepresentativePhoneField().getText());
		jurSettings.put("MDT_CVertreterFax", this.getRepresentativeFaxField().getText());
		jurSettings.put("MDT_CVertreterEMail", this.getRepresentativeEmailField().getText());

		// The payment address view writes its own keys.
		getZahladresseView().saveValues();

		// Derives the multi-line address keys from the current field texts, after the single
		// fields are written.
		buildAddressLines();

		// Reset on every save; showPasswordHint needs this key to be 1.
		jurSettings.put("MDT_BUebernommen", new Double(0));

	}

	/**
	 * Fills fixed address slots from the field texts. In each block, non-blank trimmed lines go
	 * into the lowest free array slot, and the slot index moves only when a line was filled, so
	 * blank fields leave no gaps and later lines move up. The representative radio decides which
	 * address fills MDT_CAdresse1 to 5; the Rueckfrage keys come from the representative fields in
	 * both cases.
	 */
	public void buildAddressLines() {

		// One buffer is reused throughout; each block clears it with setLength(0) so text from the
		// previous line does not carry over.
		StringBuffer buf = new StringBuffer();

		String betreffLines[] = new String[4];
		int zeile = 0;

		// With the representative radio chosen, the company's own postal address goes into the
		// Betreff keys and the representative's address goes into the Adresse keys.
		if (this.vertreterRadio.isSelected()) {

			// Zeile 1
			if (!"".equals(getAddressLine1Field().getText().trim())) {
				betreffLines[zeile] = buf.append(getAddressLine1Field().getText().trim()).toString();
				zeile++;
			}

			// Zeile 2
			buf.setLength(0);
			if (!"".equals(getNameFirma2Field().getText().trim())) {
				betreffLines[zeile] = buf.append(getNameFirma2Field().getText().trim()).toString();
				zeile++;
			}

			// Zeile 3
			buf.setLength(0);
			if (!"".equals(getAddressLine2Field().getText().trim())) {
				betreffLines[zeile] = buf.append(getAddressLine2Field().getText().trim()).toString();
				zeile++;
			}

			// Zeile 4
			buf.setLength(0);
			// Postcode and town share one line when either has text; this line has no country
			// prefix. Example: name N, no second name, street S, 1234 and C give Betreff1 N,
			// Betreff2 S and Betreff3 1234 C.
			if (!"".equals(getZipField().getText().trim()) || !"".equals(getCityField().getText().trim())) {
				betreffLines[zeile] = buf.append(getZipField().getText().trim())
						.append(" ")
						.append(getCityField().getText().trim())
						.toString();
			}

			for (int i = betreffLines.length; i < 3; i++) {
				betreffLines[i] = "";
			}

			// Slot i is written to the key MDT_CBetreff with suffix i+1.
			for (int i = 0; i < betreffLines.length; i++) {
				if (i == 0) {
					jurSettings.put("MDT_CBetreff1", betreffLines[i]);
				}
				if (i == 1) {
					jurSettings.put("MDT_CBetreff2", betreffLines[i]);
				}
				if (i == 2) {
					jurSettings.put("MDT_CBetreff3", betreffLines[i]);
				}
				if (i == 3) {
					jurSettings.put("MDT_CBetreff4", betreffLines[i]);
				}
			}

			String addressLines[] = new String[5];

			zeile = 0;
			if (!"".equals(getRepresentativeLine1Field().getText().trim())) {
				addressLines[zeile] = getRepresentativeLine1Field().getText().trim();
				zeile++;
			}

			if (!"".equals(getRepresentativeLine2Field().getText().trim())) {
				addressLines[zeile] = getRepresentativeLine2Field().getText().trim();
				zeile++;
			}

			if (!"".equals(getRepresentativeLine3Field().getText().trim())) {
				addressLines[zeile] = getRepresentativeLine3Field().getText().trim();
				zeile++;
			}

			// attach PLZ & Ort
			if (Util.hasText(getSalutationField().getText()) || Util.hasText(getSalutationField2().getText())) {
				addressLines[zeile] = getSalutationField().getText().trim() + " "
						+ getSalutationField2().getText().trim();
			}

			for (int i = addressLines.length; i < 5; i++) {
				addressLines[i] = "";
			}

			for (int i = 0; i < addressLines.length; i++) {
				if (i == 0) {
					jurSettings.put("MDT_CAdresse1", addressLines[i]);
				}
				if (i == 1) {
					jurSettings.put("MDT_CAdresse2", addressLines[i]);
				}
				if (i == 2) {
					jurSettings.put("MDT_CAdresse3", addressLines[i]);
				}
				if (i == 3) {
					jurSettings.put("MDT_CAdresse4", addressLines[i]);
				}
				if (i == 4) {
					jurSettings.put("MDT_CAdresse5", addressLines[i]);
				}
			}

		} else {
			// Betreff-Adressfelder leeren
			jurSettings.put("MDT_CBetreff1", "");
			jurSettings.put("MDT_CBetreff2", "");
			jurSettings.put("MDT_CBetreff3", "");
			buf.setLength(0);
			String addressLines[] = new String[5];

			// Without the representative radio, the company postal address fills the Adresse
			// slots, including its extra line, and the Betreff keys 1 to 3 are blanked above.
			zeile = 0;
			if (!"".equals(getAddressLine1Field().getText().trim())) {
				addressLines[zeile] = getAddressLine1Field().getText().trim();
				zeile++;
			}

			if (!"".equals(getNameFirma2Field().getText().trim())) {
				addressLines[zeile] = getNameFirma2Field().getText().trim();
				zeile++;
			}

			if (!"".equals(getAddressLine2Field().getText().trim())) {
				addressLines[zeile] = getAddressLine2Field().getText().trim();
				zeile++;
			}

			if (!"".equals(getAddressLine4Field().getText().trim())) {
				addressLines[zeile] = getAddressLine4Field().getText().trim();
				zeile++;
			}

			// Here the postcode line carries the selected country code; for example, CH, 1234 and
			// C give CH-1234 C.
			if (!"".equals(getZipField().getText().trim()) || !"".equals(getCityField().getText().trim())) {
				buf.append(getZipCountryCodeField().getSelectedItem())
						.append("-")
						.append(getZipField().getText().trim())
						.append(" ")
						.append(getCityField().getText().trim());
				addressLines[zeile] = buf.toString();
			}

			for (int i = addressLines.length; i < 5; i++) {
				addressLines[i] = "";
			}

			for (int i = 0; i < addressLines.length; i++) {
				if (i == 0) {
					jurSettings.put("MDT_CAdresse1", addressLines[i]);
				}
				if (i == 1) {
					jurSettings.put("MDT_CAdresse2", addressLines[i]);
				}
				if (i == 2) {
					jurSettings.put("MDT_CAdresse3", addressLines[i]);
				}
				if (i == 3) {
					jurSettings.put("MDT_CAdresse4", addressLines[i]);
				}
				if (i == 4) {
					jurSettings.put("MDT_CAdresse5", addressLines[i]);
				}
			}
		}

		/*** Rueckfrageadresse ***/
		buf.setLength(0);
		// The Rueckfrage block is built from the representative fields whichever radio is chosen.
		zeile = 0;
		String rueckfrageLines[] = new String[4];

		if (!"".equals(getRepresentativeLine1Field().getText().trim())) {
			buf.append(getRepresentativeLine1Field().getText().trim());
			if (!"".equals(getRepresentativeLine2Field().getText().trim())) {
				buf.append(", ").append(getRepresentativeLine2Field().getText().trim());
			}
			rueckfrageLines[zeile] = buf.toString();
			zeile++;
		}

		buf.setLength(0);
		if (!"".equals(getSalutationField().getText().trim())
				|| !"".equals(getSalutationField2().getText().trim())
				|| !"".equals(getRepresentativeLine3Field().getText().trim())) {

			if (!"".equals(getRepresentativeLine3Field().getText().trim())) {
				buf.append(getRepresentativeLine3Field().getText().trim());
			}

			if (("".equals(getSalutationField().getText().trim())
					&& "".equals(getSalutationField2().getText().trim()))
					|| "".equals(getRepresentativeLine3Field().getText().trim())) {
			} else {
				buf.append(", ");
			}

			if (!"".equals(getSalutationField().getText().trim())
					|| !"".equals(getSalutationField2().getText().trim())) {
				buf.append(getSalutationField().getText().trim()).append(" ");
				buf.append(getSalutationField2().getText().trim());
				rueckfrageLines[zeile] = buf.toString();
			}
			zeile++;
		}

		buf.setLength(0);
		// The email takes the next free line.
		if (!"".equals(getRepresentativeEmailField().getText().trim())) {
			rueckfrageLines[zeile] = buf.append(getRepresentativeEmailField().getText().trim()).toString();
			zeile++;
		}

		buf.setLength(0);
		// The fax number is prefixed with the localized _lblFax_jur label and a space.
		if (!"".equals(getRepresentativeFaxField().getText().trim())) {
			rueckfrageLines[zeile] = buf.append(TextResources.getInstance().getString("_lblFax_jur"))
					.append(" " + getRepresentativeFaxField().getText().trim())
					.toString();
		}

		for (int i = rueckfrageLines.length; i < 4; i++) {
			rueckfrageLines[i] = "";
		}

		for (int i = 0; i < rueckfrageLines.length; i++) {
			if (i == 0) {
				jurSettings.put("MDT_CRueckfrageAdr1", rueckfrageLines[i]);
			}
			if (i == 1) {
				jurSettings.put("MDT_CRueckfrageAdr2", rueckfrageLines[i]);
			}
			if (i == 2) {
				jurSettings.put("MDT_CRueckfrageAdr3", rueckfrageLines[i]);
			}
			if (i == 3) {
				jurSettings.put("MDT_CRueckfrageAdr4", rueckfrageLines[i]);
			}
		}

		// The phone number goes to its own key rather than into a Rueckfrage line.
		jurSettings.put("MDT_CRueckfrageTel", getRepresentativePhoneField().getText().trim());
	}

	/**
	 * Sets only the mandatory marker, on the fields that validateInput also checks for text or a
	 * selection.
	 */
	private void setFieldsEditable() {

		//set mandatory fields
		this.getNameField().setMandatory(true);
		this.getRegisterField().setMandatory(true);
		this.getBeginDateField().setMandatory(true);
		this.getEndDateField().setMandatory(true);
		this.getAddressLine1Field().setMandatory(true);

		this.getZipCountryCodeField().setMandatory(true);
		this.getCityField().setMandatory(true);
		this.getZipField().setMandatory(true);

		//firmenhauptsitz
		this.getCountryCodeField().setMandatory(true);
		this.getCityNameField().setMandatory(true);
		this.getCountryField().setMandatory(true);
		this.getSpacerField().setMandatory(true);
		this.getRepresentativeLine1Field().setMandatory(true);
		this.getSalutationField2().setMandatory(true);
		this.getSalutationField().setMandatory(true);
		this.getRepresentativePhoneField().setMandatory(true);
	}

	/**
	 * Changes only the mandatory marker on both payment checkboxes; their enabled state is not
	 * touched.
	 */
	private void setPaymentOptionsEnabled(boolean b) {
		this.getZahladresseView().changedCheckBox.setMandatory(b);
		this.getZahladresseView().unchangedCheckBox.setMandatory(b);
	}

	/**
	 * The checks run in a fixed order and stop at the first failure. First come the Validatable
	 * components of personalPanel, then explicit rules for the first tab, then representativePanel
	 * and its rules on the second tab. Each failure selects the tab holding the field and returns
	 * the false result of showValidationError.
	 */
	public boolean validateInput() {

		if (validateComponents(personalPanel)) {

			if (!Util.hasText(nameField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(nameField, TextResources.getInstance().getString("_firmaNameError_jur"));
			}

			// Derives the allowed dates from the tax year. Founding and business-year begin must
			// be no later than noon on 31 December of that year. Begin must not be before noon on
			// 31 December two years earlier, and the end must fall within the tax year.
			int taxYear = 2021;
			// Month 11 is December because Calendar months count from 0.
			Calendar foundingDateIsValidBeforeYearWasOver = new GregorianCalendar(taxYear, 11, 31, 12, 0, 0);
			// Date.compareTo returns 1 only when the founding date is later than the bound. Codes
			// 12 and 14 skip this check because initFields disabled their founding date field.
			if (artCode != 12 && artCode != 14 && foundingDateField.getDate() != null && foundingDateField.getDate().compareTo(foundingDateIsValidBeforeYearWasOver.getTime()) == 1) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(foundingDateField, TextResources.getInstance().getString("_gruendungsdatumError_jur"));
			}

			if (beginDateField.getDate() == null) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(beginDateField, TextResources.getInstance().getString("_geschaeftsjahrBeginnEmptyError_jur"));
			}

			if (beginDateField.getDate().after(foundingDateIsValidBeforeYearWasOver.getTime())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(beginDateField, TextResources.getInstance().getString("_geschaeftsjahrBeginnIncorrectError_jur"));
			}

			Calendar foundingDateIsValidAfterYearWasOver = new GregorianCalendar(taxYear - 2, 11, 31, 12, 0, 0);
			// Example: a begin date in mid-December two years before the tax year lies before this
			// bound and is rejected, while 1 January of the previous year passes.
			if (beginDateField.getDate().before(foundingDateIsValidAfterYearWasOver.getTime())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(beginDateField, TextResources.getInstance().getString("_geschaeftsjahrBeginnLess2IncorrectError_jur"));
			}

			if (endDateField.getDate() == null) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(endDateField, TextResources.getInstance().getString("_geschaeftsjahrEndeEmptyError_jur"));
			}

			// An end equal to the begin passes; only a strictly earlier end fails.
			if (endDateField.getDate().before(beginDateField.getDate())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(endDateField, TextResources.getInstance().getString("_geschaeftsjahrEndeIncorrectError_jur"));
			}

			Calendar dateToCheck = new GregorianCalendar();
			dateToCheck.setTime(endDateField.getDate());
			// Only the year of the end date is compared, so any end within the tax year passes.
			if (dateToCheck.get(Calendar.YEAR) != taxYear) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(endDateField, TextResources.getInstance().getString("_geschaeftsjahrEndeIncorrectError1_jur"));
			}

			if (!Util.hasText(registerField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(registerField, TextResources.getInstance().getString("_registerNrEmptyError_jur"));
			}

			if (!Util.hasText(addressLine1Field.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(addressLine1Field, TextResources.getInstance().getString("_firmaNamePostadresseError_jur"));
			}

			if (zipCountryCodeField.getSelectionIndex() == -1) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(zipCountryCodeField, TextResources.getInstance().getString("_landPostadresseError_jur"));
			}

			if (!Util.hasText(zipField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(zipField, TextResources.getInstance().getString("_plzPostadresseError_jur"));
			}

			// For CH, the postcode must parse as an integer from 1000 to 9999: 1234 passes, 999
			// fails the range and 12a4 fails parsing. Other countries accept any non-empty text.
			if (zipCountryCodeField.getSelectedItem().toString().equals("CH")) {
				boolean zipIncorrect = false;
				int zip = 0;
				try {
					zip = Integer.parseInt(zipField.getText());
					zipIncorrect |= zip < 1000;
					zipIncorrect |= zip > 9999;
				} catch (NumberFormatException nfe) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(zipField, TextResources.getInstance().getString("_plzPostadresseError_jur"));
				}

				if (zipIncorrect) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(zipField, TextResources.getInstance().getString("_plzPostadresseError_jur"));
				}
			}

			if (!Util.hasText(cityField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(cityField, TextResources.getInstance().getString("_ortPostadresseError_jur"));
			}

			if (countryCodeField.getSelectionIndex() == -1) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(countryCodeField, TextResources.getInstance().getString("_landHauptsitzadresseError_jur"));
			}

			if (!Util.hasText(countryField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(countryField, TextResources.getInstance().getString("_plzHauptsitzadresseError_jur"));
			}

			// The head office postcode in countryField follows the same four-digit rule when its
			// country is CH.
			if (countryCodeField.getSelectedItem().toString().equals("CH")) {
				boolean countryZipIncorrect = false;
				int zip = 0;
				try {
					zip = Integer.parseInt(countryField.getText());
					countryZipIncorrect |= zip < 1000;
					countryZipIncorrect |= zip > 9999;
				} catch (NumberFormatException nfe) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(countryField, TextResources.getInstance().getString("_plzHauptsitzadresseError_jur"));
				}

				if (countryZipIncorrect) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(countryField, TextResources.getInstance().getString("_plzHauptsitzadresseError_jur"));
				}
			}

			if (!Util.hasText(cityNameField.getText())) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(cityNameField, TextResources.getInstance().getString("_ortHauptsitzadresseError_jur"));
			}

			// Index 0 of the canton list is rejected just like no selection (-1).
			if (spacerField.getSelectionIndex() == 0 || spacerField.getSelectionIndex() == -1) {
				this.getTabbedPane().setSelectedIndex(0);
				return showValidationError(spacerField, TextResources.getInstance().getString("_landHauptsitzKantonError_jur"));
			}

			// For each of the four organ groups, a phone or email with text makes the group's name
			// and address fields required.
			if (Util.hasText(organTelefonField.getText()) || Util.hasText(organEmailField.getText())) {
				if (!Util.hasText(organNameField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organNameField, TextResources.getInstance().getString("_nameOrganError_jur"));
				}

				if (!Util.hasText(organStreetField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organStreetField, TextResources.getInstance().getString("_adresseOrganError_jur"));
				}
			}

			if (Util.hasText(organHandyField.getText()) || Util.hasText(organSecondField.getText())) {
				if (!Util.hasText(organFaxField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organFaxField, TextResources.getInstance().getString("_nameOrganError_jur"));
				}

				if (!Util.hasText(organAddress2Field.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organAddress2Field, TextResources.getInstance().getString("_adresseOrganError_jur"));
				}
			}

			if (Util.hasText(organCityField.getText()) || Util.hasText(getOrganThirdEmailField().getText())) {
				if (!Util.hasText(organAddressField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organAddressField, TextResources.getInstance().getString("_nameOrganError_jur"));
				}

				if (!Util.hasText(organAddress3Field.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organAddress3Field, TextResources.getInstance().getString("_adresseOrganError_jur"));
				}
			}

			if (Util.hasText(organLandField.getText()) || Util.hasText(organOtherField.getText())) {
				if (!Util.hasText(organCountryField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organCountryField, TextResources.getInstance().getString("_nameOrganError_jur"));
				}

				if (!Util.hasText(organExtraField.getText())) {
					this.getTabbedPane().setSelectedIndex(0);
					return showValidationError(organExtraField, TextResources.getInstance().getString("_adresseOrganError_jur"));
				}

			}

			// Reached only after every first-tab check has passed; failures from here on select
			// the second tab.
			if (validateComponents(representativePanel)) {

				if (!Util.hasText(representativeLine1Field.getText())) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(representativeLine1Field, TextResources.getInstance().getString("_vertreterZeile1Error_jur"));
				}

				if (!Util.hasText(salutationField.getText())) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(salutationField, TextResources.getInstance().getString("_vertreterPlzOrtError_jur"));
				}

				if (!Util.hasText(salutationField2.getText())) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(salutationField2, TextResources.getInstance().getString("_vertreterPlzOrtError_jur"));
				}

				if (!Util.hasText(representativePhoneField.getText())) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(representativePhoneField, TextResources.getInstance().getString("_vertreterTelefonError_jur"));
				}

				// validate payment options
				if (!getZahladresseView().changedCheckBox.isSelected() && !getZahladresseView().unchangedCheckBox.isSelected()) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(getZahladresseView().unchangedCheckBox, TextResources.getInstance().getString("_zahlungsAdresseCkbAenderungEmpty"));
				}

				// The IBAN is checked only when the view provides a field for it.
				if (getZahladresseView().getIbanField() != null && !getZahladresseView().isIbanValid()) {
					this.getTabbedPane().setSelectedIndex(1);
					return showValidationError(getZahladresseView().getIbanField(), TextResources.getInstance().getString("_zahlungsAdresseIBANInvalid"));
				}

				// Except for MDT_NArt 15, a payment view that needs confirmation makes this call
				// fail. The confirmation is opened after the current event, so this OK press does
				// not complete.
				if (jurSettings.getInt("MDT_NArt") != 15) {
					if (getZahladresseView().needsConfirmation()) {
						this.getTabbedPane().setSelectedIndex(1);
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								getZahladresseView().requestConfirmation();
							}
						});
						return false;
					}
				}
				return true;
			}
			// representativePanel held an invalid component, and validateComponents has already
			// handled the focus.
			this.getTabbedPane().setSelectedIndex(1);
			return false;
		}

		// personalPanel held an invalid component, so the first tab is shown.
		this.getTabbedPane().setSelectedIndex(0);
		return false;

	}

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Marks both payment checkboxes mandatory, then clears the marker once either one is
        // selected, so the mandatory hint shows only while neither is chosen.
        if (e.getSource() instanceof javax.swing.AbstractButton) {
            this.setPaymentOptionsEnabled(true);
            if (e.getSource().equals(getZahladresseView().changedCheckBox) && e.getStateChange() == ItemEvent.SELECTED) {
                this.setPaymentOptionsEnabled(false);
            }
            if (e.getSource().equals(getZahladresseView().changedCheckBox) && e.getStateChange() == ItemEvent.SELECTED) {
                this.setPaymentOptionsEnabled(false);
            }
            if (getZahladresseView().changedCheckBox.isSelected() || getZahladresseView().unchangedCheckBox.isSelected()) {
                this.setPaymentOptionsEnabled(false);
            }
        }
    }

    /**
     * Called from the constructor; the casts expect both payment checkboxes to be AbstractButtons.
     */
    private void addPaymentListeners() {
        ((javax.swing.AbstractButton)this.getZahladresseView().changedCheckBox).addItemListener(this);
        ((javax.swing.AbstractButton)this.getZahladresseView().unchangedCheckBox).addItemListener(this);
    }


	/**
	 * Walks pivot's children depth-first. A Validatable component is checked on its own and its
	 * children are not searched, while other Containers are searched recursively. It returns false
	 * at the first invalid component; a null pivot counts as valid.
	 */
	private boolean validateComponents(Container pivot) {

		if (pivot == null) return true;

		Component[] kinder = pivot.getComponents();
		for (int i = 0; i < kinder.length; i++) {
			final Component component = kinder[i];
			if (component instanceof Validatable) {
				if (!((Validatable) component).isInputValid()) {
					KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					// If the invalid field already owns focus, focus moves to the default
					// component. Otherwise, when it has a verifier, the field is marked dirty if
					// it supports that, the verifier is run and focus is requested later through
					// invokeLater.
					if (kfm.getFocusOwner() == component) {
						getDefaultFocusComponent().requestFocus();
					} else if (component instanceof JComponent) {
						JComponent jc = (JComponent) component;
						InputVerifier iv = jc.getInputVerifier();
						if (iv != null) {
							if (component instanceof DirtyField) {
								((DirtyField) component).setDirty(true);
							}
							iv.shouldYieldFocus(jc);
							SwingUtilities.invokeLater(
									new Runnable() {
										public void run() {
											component.requestFocus();
										}
									}
							);
						}
					}
					return false;
				}
			} else if (component instanceof Container) {
				if (!validateComponents((Container) component)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Shows the message under the _Stammdaten title and queues a focus request for the field. It
	 * returns false so that callers can return its result directly.
	 */
	private boolean showValidationError(final JComponent component, String message) {
		MessageDialogs.showMessage(this, "_Stammdaten", message);
		if (component != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					component.requestFocus();
				}
			});
		}

		return false;
	}


	protected void runAfterSave() {

		// Read again from jurSettings; saveToSettings never writes this key, so it matches the
		// value initFields used.
		int artCode = jurSettings.getInt("MDT_NArt");

		// without any branch office, the KF form is opened for these company types
		if (!getGrBox().isSelected() && !getKtBox().isSelected() && !getIntBox().isSelected()) {

			// Only codes 11, 13 and 15 continue. The KF form is opened if it is found, a tax
			// return action runs when none exists yet, and the navigation is refreshed last so it
			// shows the new state.
			if (artCode == 11 || artCode == 13 || artCode == 15) {
				FormElement kF = AppContext.getInstance().lookupForm("KF");
				if (kF != null) {
					Start.getInstance().openForm(kF, false, false, true);
				}
				
				if ( AppContext.getInstance().getTaxReturn() == null ) {
					// The registered action is called with a null event.
					ActionRegistry.get(TaxReturnAction.class).actionPerformed( null );
				}

				Start.getInstance().refreshNavigation();
			}
		}
	}

	/**
	 * Returns true when the dialog may close. With no open case it returns false, and a read-only
	 * case closes without saving. An editable case must pass validation, save unconditionally and
	 * store successfully.
	 */
	public boolean onBack() {
		if (Workflow.getInstance().isCaseOpen()) {
			if (Workflow.getInstance().isEditable()) {
				if (this.validateInput()) {
					this.saveToSettings();
					if (Workflow.getInstance().store())
						return true;
				}
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Cancel takes the same path as back, so it also validates and saves an editable case.
	 */
	@Override
	public boolean onCancel() {
		return this.onBack();
	}

	/**
	 * Validation comes first; the save runs only if the root panel is dirty, while runAfterSave
	 * and the commit run even without changes. Except in AddressDialog, when the Community
	 * property is the string false, the workflow is marked complete and stored. A failed store
	 * returns false after the commit has already happened.
	 */
	@Override
	public boolean onOk() {
		if (!this.validateInput()) return false;

		if (this.hasChanges()) {
			this.saveToSettings();
		}
		
		this.runAfterSave();
		
		DataStore.getInstance().commit();

		if ( !(this instanceof AddressDialog) ) {
			if (ch.talterio.jfw.config.Configuration.getInstance().getProperty("Community").equals("false")) {
				Workflow.getInstance().setComplete(true);
				if (!Workflow.getInstance().store())
					return false;
			}
		}

		return true;
	}

	/**
	 * Reports the dirty state of the whole root panel rather than of single fields.
	 */
	private boolean hasChanges() {
		return isDirty( getRootPanel() );
	}

    /**
     * initFields loads values and sets field states before pack sizes the window, and the focus
     * policy is installed before super.showDialog displays it.
     */
    @Override
    public int showDialog() {
        initFields();
        pack();
		this.setFocusTraversalPolicy(new DialogFocusPolicy());
        return super.showDialog();
    }

	/**
	 * Focus starts on the company name field. Traversal stops only at enabled components of the
	 * listed input types, so fields disabled in initFields are skipped.
	 */
	public class DialogFocusPolicy extends FocusPolicy {
		@Override
		public Component getDefaultComponent(Container aContainer) {
			return CompanyRegistrationDialog.this.nameField;
		}

		protected boolean accept(Component component) {
			if (!component.isEnabled()) return false;

			return (	component instanceof InputField ||
						component instanceof InputArea ||
						component instanceof ComboField ||
						(Object) component instanceof DateField ||
						component instanceof CheckBox ||
						(Object) component instanceof com.A.A.A ||
						component instanceof RadioField ||
						component instanceof ListField ||
						component instanceof ActionField ||
						component instanceof JTextField
			);
		}
	}
}
