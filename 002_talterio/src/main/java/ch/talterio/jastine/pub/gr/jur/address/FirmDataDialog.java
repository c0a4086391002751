/*
 * Builds a two-tab dialog of a firm's master data: the first tab stacks names, business year,
 * register and UID numbers, two addresses, a grid of four organs, option boxes and a password box;
 * the second holds the representative, two radio choices and the ZahladresseView. The constructor
 * creates the fields that need the dialog itself, wires button groups, verifiers and the password
 * prompt, then builds the layout and calls the configure hook. Layout goes through addRow, which
 * puts a label and a field in one grid row and returns the next row index, and line, which packs
 * several fields side by side.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.ComboField;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.jfw.ui.DirtyField;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.RadioField;
import ch.talterio.jfw.ui.TabbedPane;
import ch.talterio.persistence.storage.DataStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The firm data dialog of program 002 (base of {@link CompanyRegistrationDialog}): a tabbed dialog
 * with the firm's master data (names, business year, register numbers, addresses, organs, branch
 * offices, corporation flags, password) on the first tab and the representative, the return
 * address and the payment address on the second. The fields are read from and written to the
 * MDT_* fields of the open return ({@link #jurSettings}) by the subclass.
 */
public class FirmDataDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;

	/** The MDT_* fields of the open return. */
	protected final DataStore jurSettings = DataStore.getInstance();
	/** The declaration type (MDT_NArt, 11 to 15). */
	protected int artCode;

	/**
	 * Set by initContentPane, so null until the constructor has built the content; rootPanel holds
	 * the tabbed pane.
	 */
	protected JPanel rootPanel;
	protected JPanel personalPanel;
	protected JPanel representativePanel;
	protected JPanel optionalPanel;
	protected TabbedPane tabbedPane;
	/**
	 * Created in the constructor, as it needs the dialog itself.
	 */
	private ZahladresseView zahladresseView;

	/**
	 * Labels kept as fields, unlike those created inside addRow, so subclasses can reach them.
	 */
	protected TextLabel foundingLabel = new TextLabel("_lblGruendung_jur");
	protected TextLabel branchLabel = new TextLabel("_lblZweigniederlassung_jur");
	protected TextLabel immoLabel = new TextLabel("_lblImmobiliengesellschaft_jur");
	protected TextLabel organNameLabel = new TextLabel("_lblOrganName_jur");
	protected TextLabel organAddressLabel = new TextLabel("_lblOrganAdresse_jur");
	protected TextLabel organPhoneLabel = new TextLabel("_lblOrganTelefon_jur");
	protected TextLabel organEmailLabel = new TextLabel("_lblOrganEmail_jur");
	protected TextLabel organPresiLabel = new TextLabel("_lblOrganPraesident_jur");
	protected TextLabel organGsLabel = new TextLabel("_lblOrganGeschaeftsfuehrer_jur");
	protected TextLabel organRwLabel = new TextLabel("_lblOrganRechnungswesen_jur");
	protected TextLabel organRsLabel = new TextLabel("_lblOrganRevisionsstelle_jur");

	protected InputField nameField = new InputField(30);
	protected InputField name2Field = new InputField(30);
	protected DateField foundingDateField = new DateField();
	protected DateField beginDateField = new DateField();
	protected DateField endDateField = new DateField();
	/**
	 * registerField and uidField are created in the constructor, which passes the dialog to them;
	 * until then they are null.
	 */
	protected InputField registerField;
	protected ch.talterio.jfw.gui.InputField uidField;
	protected InputField addressLine1Field = new InputField(30);
	protected InputField nameFirma2Field = new InputField(30);
	protected InputField addressLine2Field = new InputField(30);
	protected InputField addressLine4Field = new InputField(30);
	protected ComboField zipCountryCodeField = new ComboField();
	protected InputField zipField = new InputField(6);
	protected InputField cityField = new InputField(20);
	protected InputField addressLine3Field = new InputField(30);
	protected InputField addressLine5Field = new InputField(30);
	protected ComboField countryCodeField = new ComboField();
	protected InputField countryField = new InputField(6);
	protected InputField cityNameField = new InputField(20);
	protected ComboField spacerField = new ComboField();

	// organs 1 to 4: name, address, phone, e-mail
	protected InputField organNameField = new InputField(15);
	/**
	 * The names do not give the grid position: initContentPane lays these out as four rows of
	 * name, address, phone and e-mail, e.g. organFaxField is the name and organZipField the
	 * address of the second row.
	 */
	protected InputField organStreetField = new InputField(15);
	protected InputField organTelefonField = new InputField(12);
	protected InputField organEmailField = new InputField(15);
	protected InputField organFaxField = new InputField(15);
	protected InputField organZipField = new InputField(15);
	protected InputField organHandyField = new InputField(12);
	protected InputField organSecondField = new InputField(15);
	protected InputField organAddressField = new InputField(15);
	protected InputField organFaxField2 = new InputField(15);
	protected InputField organCityField = new InputField(12);
	protected InputField organThirdEmailField = new InputField(15);
	protected InputField organCountryField = new InputField(15);
	protected InputField organExtraField = new InputField(15);
	protected InputField organLandField = new InputField(12);
	protected InputField organFourthEmailField = new InputField(15);
	/** The address fields of organs 2, 3 and the e-mail field of organ 4 (validation's names). */
	protected InputField organAddress2Field = organZipField;
	/**
	 * These aliases hold the same field objects; their initializers run after the fields they copy
	 * are declared, and moving them above those declarations would leave them null.
	 */
	protected InputField organAddress3Field = organFaxField2;
	protected InputField organOtherField = organFourthEmailField;

	protected CheckBox grBox = new CheckBox("_cbZweigniederlassungGR_jur");
	protected CheckBox ktBox = new CheckBox("_cbZweigniederlassungKT_jur");
	protected CheckBox intBox = new CheckBox("_cbZweigniederlassungAusland_jur");
	/**
	 * Yes and No are joined in a ButtonGroup in the constructor, so at most one is ticked.
	 */
	protected CheckBox immoYesBox = new CheckBox("_Ja");
	protected CheckBox immoNoBox = new CheckBox("_Nein");
	protected CheckBox koeperCheckBox = new CheckBox("_cbKoerperschaft_jur");
	protected CheckBox ideellerZweckCheckBox = new CheckBox("_cbIdeellerZweck_jur");
	protected CheckBox ohneGeschaeftCheckBox = new CheckBox("_cbOhneGeschaeft_jur");
	protected CheckBox passwordCheckBox = new CheckBox("_cbPasswort_jur");
	/** The new password entered since the dialog was opened, or null. */
	protected String password;

	/**
	 * Also grouped in the constructor: selecting one deselects the other.
	 */
	protected RadioField vertreterRadio = new RadioField("_rbRueckVertreter_jur");
	protected RadioField rueckfrageRadio = new RadioField("_rbRueckSeparat_jur");
	protected InputField representativeLine1Field = new InputField(30);
	protected InputField representativeLine2Field = new InputField(30);
	protected InputField representativeLine3Field = new InputField(30);
	protected InputField salutationField = new InputField(6);
	protected InputField salutationField2 = new InputField(20);
	protected InputField representativePhoneField = new InputField(15);
	protected InputField representativeFaxField = new InputField(15);
	protected InputField representativeEmailField = new InputField(30);

	/**
	 * The casts to CompanyRegistrationDialog require this object to be one; constructing a plain
	 * FirmDataDialog fails here with a ClassCastException.
	 */
	public FirmDataDialog(Frame parent) {
		super(parent, "_Stammdaten", true);
		registerField = new RegisterNrField((CompanyRegistrationDialog) this);
		uidField = new CompanyNumberField((CompanyRegistrationDialog) this);
		zahladresseView = new ZahladresseView((CompanyRegistrationDialog) this);
		// the register and UID numbers check themselves when they lose the focus (validateComponents asks their verifier)
		javax.swing.InputVerifier check = new javax.swing.InputVerifier() {
			public boolean verify(JComponent input) {
				// Both fields must implement Validatable or the cast fails; returning false makes
				// Swing keep the focus in the field until its input passes.
				return ((ch.talterio.jfw.gui.Validatable) input).validateInput();
			}
		};
		registerField.setInputVerifier(check);
		uidField.setInputVerifier(check);
		ButtonGroup immo = new ButtonGroup();
		immo.add(immoYesBox);
		immo.add(immoNoBox);
		ButtonGroup back = new ButtonGroup();
		back.add(vertreterRadio);
		back.add(rueckfrageRadio);
		// Fires on every user click, ticking and unticking alike; askPassword tells the two apart.
		passwordCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				askPassword();
			}
		});
		// Buttons first, then the content, then the hook, so configure() can rely on every panel
		// and field existing; since it runs inside this constructor, a subclass override still
		// sees its own fields unset, as their initializers run only after this constructor
		// returns.
		setButtons(OK | CANCEL);
		initContentPane();
		configure();
	}

	/** Hook for the subclasses' own settings (buttons, focus), after the content is built. */
	protected void configure() {
	}

	/** Builds the two tabs. */
	protected void initContentPane() {
		personalPanel = new JPanel(new GridBagLayout());
		// Each addRow call places one label-field pair at the given grid row and returns the next
		// free row, so the order of these calls is the top-to-bottom order of the tab.
		int row = 0;
		row = addRow(personalPanel, row, "_lblFirmaName_jur", nameField);
		row = addRow(personalPanel, row, "_lblFirmaName2_jur", name2Field);
		row = addRow(personalPanel, row, foundingLabel, foundingDateField);
		row = addRow(personalPanel, row, "_lblGeschaeftsjahr_jur", line(beginDateField, endDateField));
		row = addRow(personalPanel, row, "_lblRegisterNr_jur", registerField);
		row = addRow(personalPanel, row, "_lblUid_jur", uidField);
		row = addRow(personalPanel, row, "_lblPostadresse_jur", addressLine1Field);
		row = addRow(personalPanel, row, "", nameFirma2Field);
		row = addRow(personalPanel, row, "_lblStrasse_jur", addressLine2Field);
		row = addRow(personalPanel, row, "_lblZusatz_jur", addressLine4Field);
		// Country code, ZIP and city share one row through line().
		row = addRow(personalPanel, row, "_lblLandPlzOrt_jur", line(zipCountryCodeField, zipField, cityField));
		row = addRow(personalPanel, row, "_lblHauptsitz_jur", addressLine3Field);
		row = addRow(personalPanel, row, "_lblZusatz_jur", addressLine5Field);
		row = addRow(personalPanel, row, "_lblLandPlzOrt_jur", line(countryCodeField, countryField, cityNameField));
		row = addRow(personalPanel, row, "_lblKanton_jur", spacerField);

		// The organs grid: a header row of column captions, then one row per organ, each row
		// packed side by side by line().
		JPanel organs = new JPanel(new GridBagLayout());
		organs.setBorder(BorderFactory.createTitledBorder(""));
		int r = 0;
		// The header row has an empty caption in the label column so the four column captions sit
		// over the organ fields.
		r = addRow(organs, r, new TextLabel(""), line(organNameLabel, organAddressLabel, organPhoneLabel, organEmailLabel));
		r = addRow(organs, r, organPresiLabel, line(organNameField, organStreetField, organTelefonField, organEmailField));
		r = addRow(organs, r, organGsLabel, line(organFaxField, organZipField, organHandyField, organSecondField));
		r = addRow(organs, r, organRwLabel, line(organAddressField, organFaxField2, organCityField, organThirdEmailField));
		// The result is dropped because no organ row follows.
		addRow(organs, r, organRsLabel, line(organCountryField, organExtraField, organLandField, organFourthEmailField));
		// The whole organs grid occupies one row of the first tab.
		row = addRow(personalPanel, row, "", organs);

		optionalPanel = new JPanel(new GridBagLayout());
		int o = 0;
		o = addRow(optionalPanel, o, branchLabel, line(grBox, ktBox, intBox));
		o = addRow(optionalPanel, o, immoLabel, line(immoYesBox, immoNoBox));
		addRow(optionalPanel, o, "", line(koeperCheckBox, ideellerZweckCheckBox, ohneGeschaeftCheckBox));
		// The option boxes form one nested row, followed by the password box as the last row.
		row = addRow(personalPanel, row, "", optionalPanel);
		addRow(personalPanel, row, "", passwordCheckBox);

		representativePanel = new JPanel(new GridBagLayout());
		// The counter restarts at 0 because the second tab is a separate grid.
		row = 0;
		row = addRow(representativePanel, row, "_lblVertreter_jur", representativeLine1Field);
		row = addRow(representativePanel, row, "", representativeLine2Field);
		row = addRow(representativePanel, row, "", representativeLine3Field);
		row = addRow(representativePanel, row, "_lblPlzOrt_jur", line(salutationField, salutationField2));
		row = addRow(representativePanel, row, "_lblTelefon_jur", representativePhoneField);
		row = addRow(representativePanel, row, "_lblFax_jur", representativeFaxField);
		row = addRow(representativePanel, row, "_lblEmail_jur", representativeEmailField);
		row = addRow(representativePanel, row, "_lblRueckfragen_jur", line(vertreterRadio, rueckfrageRadio));
		// The ZahladresseView fills the last row of the second tab.
		addRow(representativePanel, row, "", zahladresseView);

		// The tab order is fixed here: firm data first, representative second.
		tabbedPane = new TabbedPane();
		tabbedPane.addTab("_tabFirma_jur", personalPanel);
		tabbedPane.addTab("_tabVertreter_jur", representativePanel);
		rootPanel = new JPanel(new BorderLayout());
		// The tabs go into rootPanel, which subclasses get through getRootPanel().
		rootPanel.add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(rootPanel, BorderLayout.CENTER);
	}

	/**
	 * Wraps the components in a left-aligned flow panel, 4 pixels apart horizontally and none
	 * vertically, so they share one grid cell.
	 */
	private static JPanel line(JComponent... components) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (JComponent c : components) {
			p.add(c);
		}
		return p;
	}

	private static int addRow(JPanel panel, int row, String labelKey, JComponent field) {
		return addRow(panel, row, new TextLabel(labelKey), field);
	}

	/**
	 * Column 0 takes the label anchored left; column 1 takes the field, which gets all extra width
	 * (weightx 1) and stretches horizontally. One constraints object serves both cells because
	 * GridBagLayout copies the constraints on add, and weight and fill are set only after the
	 * label is added so the label gets neither. E.g. row 3 puts the label at (0,3), the field at
	 * (1,3) and returns 4.
	 */
	private static int addRow(JPanel panel, int row, JComponent label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		panel.add(label, c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
		return row + 1;
	}

	/** Ticking the password box asks for the new password; cancelling it unticks the box. */
	private void askPassword() {
		// Unticking discards any password entered earlier.
		if (!passwordCheckBox.isSelected()) {
			password = null;
			return;
		}
		ch.talterio.jastine.pub.gr.jur.blankforms.PasswordChangeDialog dialog =
				new ch.talterio.jastine.pub.gr.jur.blankforms.PasswordChangeDialog((CompanyRegistrationDialog) this);
		// Only OK with a non-null password is kept; cancelling or a null result unticks the box
		// unless a password is already held.
		if (dialog.showDialog() == OK && dialog.getPassword() != null) {
			password = dialog.getPassword();
		} else if (password == null) {
			passwordCheckBox.setSelected(false);
		}
	}

	/** Presses OK (as the user would), e.g. after a confirmation asked outside the OK handling. */
	public void pressOk() {
		// doClick runs the OK button's listeners as a real click would, so the dialog's usual OK
		// handling applies.
		getOkButton().doClick();
	}

	/** Whether a field below the container was changed by the user. */
	protected boolean isDirty(Container container) {
		// Walks the component tree depth-first and stops at the first component that reports a
		// change through either dirty interface; nested panels such as those from line() are
		// searched too, because every Swing component is a Container.
		for (Component c : container.getComponents()) {
			if ((c instanceof DirtyComponent && ((DirtyComponent) c).isDirty())
					|| (c instanceof DirtyField && ((DirtyField) c).isDirty())) {
				return true;
			}
			if (c instanceof Container && isDirty((Container) c)) {
				return true;
			}
		}
		// An empty container, or one with no changed field at any depth, gives false.
		return false;
	}

	protected Container getRootPanel() {
		return rootPanel;
	}

	/**
	 * Same component as getFocusTarget(): the firm name field.
	 */
	protected JComponent getDefaultFocusComponent() {
		return nameField;
	}

	/** The component that gets the focus first. */
	protected JComponent getFocusTarget() {
		return nameField;
	}

	/**
	 * Accessors for subclasses and helper views; they hand out the live components, so changes
	 * through them show in the dialog.
	 */
	public TabbedPane getTabbedPane() { return tabbedPane; }
	public JPanel getOptionalPanel() { return optionalPanel; }
	public ZahladresseView getZahladresseView() { return zahladresseView; }
	public InputField getNameField() { return nameField; }
	public InputField getName2Field() { return name2Field; }
	public DateField getFoundingDateField() { return foundingDateField; }
	public DateField getBeginDateField() { return beginDateField; }
	public DateField getEndDateField() { return endDateField; }
	public InputField getRegisterField() { return registerField; }
	public ch.talterio.jfw.gui.InputField getUidField() { return uidField; }
	public InputField getAddressLine1Field() { return addressLine1Field; }
	public InputField getNameFirma2Field() { return nameFirma2Field; }
	public InputField getAddressLine2Field() { return addressLine2Field; }
	public InputField getAddressLine3Field() { return addressLine3Field; }
	public InputField getAddressLine4Field() { return addressLine4Field; }
	public InputField getAddressLine5Field() { return addressLine5Field; }
	public ComboField getZipCountryCodeField() { return zipCountryCodeField; }
	public InputField getZipField() { return zipField; }
	public InputField getCityField() { return cityField; }
	public ComboField getCountryCodeField() { return countryCodeField; }
	public InputField getCountryField() { return countryField; }
	public InputField getCityNameField() { return cityNameField; }
	public ComboField getSpacerField() { return spacerField; }
	public InputField getOrganNameField() { return organNameField; }
	public InputField getOrganStreetField() { return organStreetField; }
	public InputField getOrganTelefonField() { return organTelefonField; }
	public InputField getOrganEmailField() { return organEmailField; }
	public InputField getOrganFaxField() { return organFaxField; }
	public InputField getOrganZipField() { return organZipField; }
	public InputField getOrganHandyField() { return organHandyField; }
	public InputField getOrganSecondField() { return organSecondField; }
	public InputField getOrganAddressField() { return organAddressField; }
	public InputField getOrganFaxField2() { return organFaxField2; }
	public InputField getOrganCityField() { return organCityField; }
	public InputField getOrganThirdEmailField() { return organThirdEmailField; }
	public InputField getOrganCountryField() { return organCountryField; }
	public InputField getOrganExtraField() { return organExtraField; }
	public InputField getOrganLandField() { return organLandField; }
	public InputField getOrganFourthEmailField() { return organFourthEmailField; }
	public CheckBox getGrBox() { return grBox; }
	public CheckBox getKtBox() { return ktBox; }
	public CheckBox getIntBox() { return intBox; }
	public CheckBox getImmoYesBox() { return immoYesBox; }
	public CheckBox getImmoNoBox() { return immoNoBox; }
	public CheckBox getKoeperCheckBox() { return koeperCheckBox; }
	public CheckBox getIdeellerZweckCheckBox() { return ideellerZweckCheckBox; }
	public CheckBox getOhneGeschaeftCheckBox() { return ohneGeschaeftCheckBox; }
	public CheckBox getPasswordCheckBox() { return passwordCheckBox; }
	public RadioField getRueckfrageRadio() { return rueckfrageRadio; }
	public InputField getRepresentativeLine1Field() { return representativeLine1Field; }
	public InputField getRepresentativeLine2Field() { return representativeLine2Field; }
	public InputField getRepresentativeLine3Field() { return representativeLine3Field; }
	public InputField getSalutationField() { return salutationField; }
	public InputField getSalutationField2() { return salutationField2; }
	public InputField getRepresentativePhoneField() { return representativePhoneField; }
	public InputField getRepresentativeFaxField() { return representativeFaxField; }
	public InputField getRepresentativeEmailField() { return representativeEmailField; }
}
