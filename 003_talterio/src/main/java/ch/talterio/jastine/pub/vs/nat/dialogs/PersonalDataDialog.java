/*
 * Presents a modal Swing dialog that edits a taxpayer's personal and spouse master data and, on
 * form type 0, four occupation category/detail pairs. The constructor creates the combos, builds
 * the layout for the form type read from the "MDT_NArt" setting, loads values from PersonalData
 * and MdtSettings, sets field states from the civil status and only then attaches item listeners.
 * After that, the civil status combo drives which spouse, concubinage and date fields are enabled
 * or cleared, with previousCivilStatus remembering the last handled code. The back, forward, OK
 * and cancel handlers all run validateInput before saveData writes every field back, and
 * ProfileSettings.save then persists the profile.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.common.Municipalities;
import ch.talterio.common.manager.DataManager;
import ch.talterio.common.validation.TaxpayerNumberValidator;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.codes.CodeList;
import ch.talterio.jastine.fields.AhvNumberField;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.data.MdtSettings;
import ch.talterio.jastine.pub.vs.nat.data.PersonalData;
import ch.talterio.jfw.ImageRepository;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.AhvNumberDocument;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BaseFocusTraversalPolicy;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.gui.IconButton;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LayoutTools;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.RadioButton;
import ch.talterio.jfw.gui.RadioButtonGroup;
import ch.talterio.jfw.gui.ScrollPanel;
import ch.talterio.jfw.gui.TabbedPane;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.gui.Validatable;
import ch.talterio.jfw.model.CodeItem;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.tools.StringTools;
import ch.talterio.jfw.util.date.LocalCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Dialog to manage personal data.
 */
public class PersonalDataDialog extends BaseDialog implements ItemListener {

	/** Flag to check for unsaved changes. */
	protected boolean dirtyFlag = false;

	/** Boolean to determine if this dialog opens after a takeover. */
	private boolean takeoverPending = false;

	/** Keep civil status combo's previous selection. */
	private int previousCivilStatus = 0;

	/** Holds the representative as loaded, to detect a change. */
	private String previousRepresentative;

	/** Holds the default representative, user can override this individually.*/
	private String defaultRepresentative = Settings.getInstance().getString(ConfigKey.DEFAULT_REPRESENTATIVE);

	/** Access personal data. */
	PersonalData personalData = null;

	/** Access MDT settings. */
	MdtSettings mdtSettings = null;

	/** Holds gridbag constraints for label placement. */
	private GridBagConstraints labelConstraints = new GridBagConstraints();

	/** Hold another set of gridbag constraints to do the field placement. */
	private GridBagConstraints fieldConstraints = new GridBagConstraints();

	/** Where all tabs of this dialog are placed. */
	private TabbedPane tabs = new TabbedPane();
	/** Hold main panel. */
	private BasePanel mainPanel = new BasePanel();
	/** Hold personal panel. */
	private BasePanel personalPanel = new BasePanel();
	/** Hold left side panel. */
	private TitledPanel leftPanel = new TitledPanel("_Steuerpflichtiger");
	private BasePanel personalFieldsPanel = new BasePanel();
	private InputField nameField = new InputField(new LimitedDocument(50));
	private InputField firstNameField = new InputField(new LimitedDocument(50));
	private InputField streetField = new InputField(new LimitedDocument(50));
	private InputField addressSupplementField = new InputField(new LimitedDocument(50));
	private InputField zipField = new InputField(new LimitedDocument(11));
	private InputField cityField = new InputField(new LimitedDocument(50));

	//Country field for all form types, the cantonCombo only for form type 1
	private InputField countryField = null;
	/**
	 * Created in createComboBoxes and placed on screen only for form type 1, yet loadData and
	 * saveData read and write it for every form type.
	 */
	private ComboBox cantonCombo;
	private InputField cantonTaxNumberField = new InputField(new LimitedDocument(50));
	/**
	 * Assigned in buildLayout as a DateInputField, so its year range is checked by
	 * validateComponents.
	 */
	private DateField birthDateField;
	/**
	 * Stays null until getAhvField creates it; loadData calls getAhvField for every form type, so
	 * it exists after construction even when form type 2 leaves it off the screen.
	 */
	private AhvNumberField ahvField = null;
	private TaxNumberField taxNumberField = new TaxNumberField();
	private DossierNrField dossierNumberField = new DossierNrField();
	/**
	 * Drives updateFieldStates and itemStateChanged; getSelectedCode returns -1 when nothing is
	 * chosen, which validateInput rejects.
	 */
	private ComboBox civilStatusCombo;
	private DateField civilStatusDateField;
	private InputField phoneField = new InputField(new LimitedDocument(50));
	private InputField emailField = new InputField(new LimitedDocument(45));
	/**
	 * The yes/no pairs below share one group each, so in normal use at most one button of a pair
	 * is selected; validateInput still checks for the case where neither is.
	 */
	private RadioButtonGroup konkubinatGroup = new RadioButtonGroup();
	private RadioButton konkubinatYesBox = new RadioButton("_Ja", konkubinatGroup);
	private RadioButton konkubinatNoBox = new RadioButton("_Nein", konkubinatGroup);
	private TitledPanel pensionPanel = new TitledPanel("_BeitraegeSaeule2");
	private TitledPanel spousePensionPanel = new TitledPanel("_BeitraegeSaeule2");
	private TitledPanel spouseWorkPanel = new TitledPanel("_MitarbeitImBetrieb");
	private TitledPanel contactPanel = new TitledPanel("_TelefonNrnEmail");
	private RadioButtonGroup pensionGroup = new RadioButtonGroup();
	private RadioButton pensionYesBox = new RadioButton("_Ja", pensionGroup);
	private RadioButton pensionNoBox = new RadioButton("_Nein", pensionGroup);
	//
	// spouse data
	//
	private TitledPanel spousePanel = new TitledPanel("_SteuerpflichtigeEhefrau");
	private InputField spouseNameField = new InputField(new LimitedDocument(50));
	private InputField spouseMaidenNameField = new InputField(new LimitedDocument(50));
	private InputField spouseFirstNameField = new InputField(new LimitedDocument(50));
	private DateField spouseBirthDateField;
	/**
	 * Created eagerly here, unlike ahvField, so the null branch of getSpouseAhvField is not
	 * reached during construction.
	 */
	private AhvNumberField spouseAhvField = new AhvNumberField(new AhvNumberDocument());
	private RadioButtonGroup spousePensionGroup = new RadioButtonGroup();
	private RadioButton spousePensionYesBox = new RadioButton("_Ja", spousePensionGroup);
	private RadioButton spousePensionNoBox = new RadioButton("_Nein", spousePensionGroup);
	private RadioButtonGroup workGroup = new RadioButtonGroup();
	private RadioButton workYesBox = new RadioButton("_Ja", workGroup);
	private RadioButton workNoBox = new RadioButton("_Nein", workGroup);
	//
	// tax office combo
	//
	private ComboBox taxMunicipalityCombo;
	private TitledPanel representativePanel = new TitledPanel("_Sachbearbeiter");
	private InputField representativeLastYearField = new InputField(new LimitedDocument(50));
	private InputField representativeCurrentField = new InputField(new LimitedDocument(50));
	//
	// occupations data
	//
	private BasePanel occupationPanel = new BasePanel();
	private BasePanel occupationContainer = new BasePanel();
	private TitledPanel ownOccupationPanel = new TitledPanel("_Steuerpflichtiger");
	private TitledPanel spouseOccupationPanel = new TitledPanel("_SteuerpflichtigeEhefrau");
	/**
	 * Built in buildLayout for every form type, even though its tab exists only for form type 0,
	 * because loadData, updateFieldStates and saveData always call it.
	 */
	private OccupationGroup occupations;

	/**
	 * Creates the personal data dialog.
	 * 
	 * @param frame Parent frame.
	 */
	public PersonalDataDialog(Frame frame) {
		// The title is a resource pattern formatted with the year; showFieldError builds the same
		// title for its messages.
		super(frame, Resources.getInstance().format("_Stammdaten", new Object[] { String.valueOf(2019) }), true);

		/*
		 * setup default button Ok is default for keyboard entry.
		 */
		setupDefaultButton();

		/*
		 * set flags to influence appearance.
		 */
		setResizable(false);

		/*
		 * get an interface to data.
		 */
		personalData = new PersonalData(Application.getInstance().getTaxFile());
		// Both data wrappers read from the same tax file; mdtSettings also supplies the form type
		// and the takeover flag used throughout.
		mdtSettings = new MdtSettings(Application.getInstance().getTaxFile());

		/*
		 * create core elements.
		 */
		createComboBoxes();

		/*
		 * build layout.
		 */
		buildLayout();

		/*
		 * the current representative is only editable if the setting allows it.
		 */
		representativeCurrentField.setEnabled(Settings.getInstance().getBoolean(ConfigKey.REPRESENTATIVE_EDITABLE));
		/*
		 * load data.
		 */
		loadData();
		// Column widths and field states are applied after loading; updateFieldStates clears
		// spouse fields, so loaded spouse data for an unmarried civil status disappears here and
		// is saved empty next time.
		setColumnWidths();
		updateFieldStates();
		// pack sizes the dialog after all rows for the chosen form type exist and the widths are
		// set.
		pack();

		/*
		 * add listeners.
		 */
		addItemListeners();

		/*
		 * set initial focus to tax number field.
		 */
		setFocusTraversalPolicy(new DefaultFocusPolicy());
		// DefaultFocusPolicy starts on taxNumberField, so the dialog opens with the tax number
		// selected for overwriting.
		getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow();
		((JTextComponent)getFocusTraversalPolicy().getDefaultComponent(this)).selectAll();
		
		// A takeover flag of 1 forces onOk to save and onBack to ask, even if the user changes
		// nothing.
		if (mdtSettings.getInt("MDT_BUebernommen") == 1) {
			takeoverPending = true;
		}
	}

	/**
	 * Set up default Button. Default button is the one, which has focus when a
	 * key is pressed. The action of this button gets activated and consumes the
	 * KeyEvent.
	 */
	protected void setupDefaultButton() {
		// Only forward and back buttons are offered; OK is reached through onForward.
		setButtons(FORWARD | BACK);
		// Registering the default button lets Enter trigger it from any field.
		getRootPane().setDefaultButton(getDefaultButton());
	}

	/**
	 * Build layout. Create dialog with all panels and buttons.
	 */
	private void buildLayout() {
		// The form type decides which rows exist: 0 adds the occupations tab, concubinage and
		// pension sections; 1 adds the canton rows; 2 hides the AHV rows and makes the country
		// free text.
		int formType =  mdtSettings.getInt("MDT_NArt");
		// The date fields are created here rather than at declaration; each gets the resource text
		// of its key as the label used in its error messages.
		birthDateField = new DateInputField("_Geburtsdatum");
		spouseBirthDateField = new DateInputField("_Geburtsdatum");
		civilStatusDateField = new DateInputField("_ZivilstandAb");
		// minimum year of the date fields
		birthDateField.setMinimumYear(1920);
		spouseBirthDateField.setMinimumYear(1920);
		civilStatusDateField.setMinimumYear(1920);
		/*
		 * add simple panels.
		 */

		mainPanel.setLayout(new BorderLayout());
		// Each tab's mnemonic is the first character of its translated title.
		tabs.addTab("_TabPersonalien", null, personalPanel, null);
		tabs.setMnemonicAt(0, tabs.getTitleAt(0).charAt(0));
		// The occupations tab is only added for form type 0, which is why onForward and onBack
		// treat tab index 1 as the second step of that form.
		if (formType == 0) { //Only Stpfl
			tabs.addTab("_TabBerufe", null, occupationPanel, null);
			tabs.setMnemonicAt(1, tabs.getTitleAt(1).charAt(0));
		}

		/*
		 * tabs are placed inside a scroll panel.
		 */
		ScrollPanel scroller = new ScrollPanel();
		scroller.setOpaque(false);
		scroller.setBorder(null);
		scroller.setViewportView(tabs);
		scroller.getViewport().setOpaque(false);
		mainPanel.add(scroller, BorderLayout.CENTER);

		/*
		 * occupation panels
		 */
		occupationPanel.setLayout(new BorderLayout());
		occupationPanel.add(occupationContainer, BorderLayout.NORTH);
		occupationPanel.add(new BasePanel(), BorderLayout.CENTER);
		occupationContainer.setLayout(new BorderLayout());
		occupationContainer.add(ownOccupationPanel, BorderLayout.NORTH);
		occupationContainer.add(spouseOccupationPanel, BorderLayout.CENTER);
		ownOccupationPanel.setLayout(new GridBagLayout());
		ownOccupationPanel.setPadded(false);
		spouseOccupationPanel.setLayout(new GridBagLayout());
		spouseOccupationPanel.setPadded(false);

		/*
		 * local data panels.
		 */
		personalPanel.setLayout(new BorderLayout());
		leftPanel.setLayout(new GridBagLayout());
		leftPanel.setPadded(false);
		personalFieldsPanel.setLayout(new GridBagLayout());

		// labelConstraints leave gridwidth at its default so the next component shares the row,
		// while fieldConstraints use REMAINDER to end it; a label added with labelConstraints
		// followed by a field added with fieldConstraints therefore forms one row.
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(2, 2, 2, 2);

		// fieldConstraints is shared by every panel below, so any temporary change to it must be
		// undone before the next add.
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = new Insets(2, 2, 2, 2);
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.weightx = 1.0;

		// The help button plus label are grouped in a flow panel so they occupy the single label
		// cell of the row; form type 2 uses its own help text keys.
		BasePanel pnl = new BasePanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		if(formType == 2) {
			pnl.add(createHelpButton("_SteuerpflNr_ErklaerungAL"));
		} else {
			pnl.add(createHelpButton("_SteuerpflNr_Erklaerung"));
		} 
		pnl.add(new TextLabel(" "));
		pnl.add(new TextLabel("_SteuerpflNr"));
		personalFieldsPanel.add(pnl, labelConstraints);
		personalFieldsPanel.add(taxNumberField, fieldConstraints);

		pnl = new BasePanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		if(formType == 2) {
			pnl.add(createHelpButton("_DossierNr_ErklaerungAL"));
		} else {
			pnl.add(createHelpButton("_DossierNr_Erklaerung"));
		}
		pnl.add(new TextLabel(" "));
		pnl.add(new TextLabel("_DossierNr"));
		personalFieldsPanel.add(pnl, labelConstraints);
		personalFieldsPanel.add(dossierNumberField, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_Name"), labelConstraints);
		personalFieldsPanel.add(nameField, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_Vorname"), labelConstraints);
		personalFieldsPanel.add(firstNameField, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_Strasse"), labelConstraints);
		personalFieldsPanel.add(streetField, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_Zusatz"), labelConstraints);
		personalFieldsPanel.add(addressSupplementField, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_PLZOrt"), labelConstraints);
		// The zip and city fields go into a left-aligned flow panel that fills one field cell;
		// their visible widths come from setColumnWidths (6 and 42 columns).
		GridBagConstraints zipCityConstraints = (GridBagConstraints)labelConstraints.clone();

		BasePanel zipCityPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		zipCityConstraints.weightx = 0.3;
		zipCityPanel.add(zipField, zipCityConstraints); // PLZ (ungefähre Breite)
		zipCityPanel.add(new TextLabel(" "), zipCityConstraints);
		zipCityConstraints.weightx = 0.7;
		zipCityConstraints.insets = labelConstraints.insets;
		zipCityPanel.add(cityField, zipCityConstraints); //Ort (ungefähre Breite)
		personalFieldsPanel.add(zipCityPanel, fieldConstraints);

		personalFieldsPanel.add(new TextLabel("_Land"), labelConstraints);
		// Form type 2 accepts a country name of up to 50 characters; the other types use a
		// three-character upper-case document, matching the "CH" default that loadData fills in
		// for new records.
		if(formType == 2) {
			countryField = new InputField(new LimitedDocument(50));
		} else {
			countryField = new InputField(new LimitedDocument(3, LimitedDocument.UPPER_CASE));
		}
		personalFieldsPanel.add(countryField, fieldConstraints);

		// The residence canton and its tax number are only shown for form type 1, and
		// validateInput requires the canton only for that type.
		if(formType == 1) {
			personalFieldsPanel.add(new TextLabel("_WohnsitzKt"), labelConstraints);
			personalFieldsPanel.add(cantonCombo, fieldConstraints);

			personalFieldsPanel.add(new TextLabel("_WohnKtStpflNr"), labelConstraints);
			personalFieldsPanel.add(cantonTaxNumberField, fieldConstraints);
		}

		personalFieldsPanel.add(new TextLabel("_Geburtsdatum"), labelConstraints);
		personalFieldsPanel.add(birthDateField, fieldConstraints);

		// The AHV row is omitted on form type 2; validateInput and registerDirtyFields skip the
		// AHV requirement for the same type.
		if(formType != 2) {
			pnl = new BasePanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnl.add(createHelpButton("_AHVNr_Erklaerung"));
			pnl.add(new TextLabel(" "));
			pnl.add(new TextLabel("_AHVNr"));
			personalFieldsPanel.add(pnl, labelConstraints);
			personalFieldsPanel.add(getAhvField(), fieldConstraints);
		}

		// On form type 0 the civil status ends its row and is followed by the concubinage and
		// pension rows; the other types put the civil status date in the same row instead.
		if(formType == 0) {
			personalFieldsPanel.add(new TextLabel("_Zivilstand"), labelConstraints);
			personalFieldsPanel.add(civilStatusCombo, fieldConstraints);

			personalFieldsPanel.add(new TextLabel("_Konkubinat"), labelConstraints);
			// Three cells in one row: the label and the yes button use labelConstraints, the no
			// button ends the row.
			personalFieldsPanel.add(konkubinatYesBox, labelConstraints);
			personalFieldsPanel.add(konkubinatNoBox, fieldConstraints);

			pensionPanel.setLayout(new GridBagLayout());
			pensionPanel.setPadded(false);
			pensionPanel.add(new TextLabel(Resources.getInstance().format("_BeitraegeSaeule2_Linie1", new Object[] { String.valueOf(2019) })), fieldConstraints);
			pensionPanel.add(new TextLabel("_BeitraegeSaeule2_Linie2"), labelConstraints);
			pensionPanel.add(pensionYesBox, labelConstraints);
			pensionPanel.add(pensionNoBox, fieldConstraints);
		} else {
			personalFieldsPanel.add(new TextLabel("_Zivilstand"), labelConstraints);
			personalFieldsPanel.add(civilStatusCombo, labelConstraints);

			personalFieldsPanel.add(new TextLabel("_ab"), labelConstraints);
			personalFieldsPanel.add(civilStatusDateField, fieldConstraints);
		}

		personalFieldsPanel.add(new TextLabel("_Steuergemeinde"), labelConstraints);
		personalFieldsPanel.add(taxMunicipalityCombo, fieldConstraints);

		/*
		 * spouse panel.
		 */
		spousePanel.setLayout(new GridBagLayout());
		spousePanel.setPadded(false);
		spousePanel.add(new TextLabel("_Name"), labelConstraints);
		spousePanel.add(spouseNameField, fieldConstraints);
		spousePanel.add(new TextLabel("_MaedchenName"), labelConstraints);
		spousePanel.add(spouseMaidenNameField, fieldConstraints);
		spousePanel.add(new TextLabel("_Vorname"), labelConstraints);
		spousePanel.add(spouseFirstNameField, fieldConstraints);
		spousePanel.add(new TextLabel("_Geburtsdatum"), labelConstraints);
		spousePanel.add(spouseBirthDateField, fieldConstraints);
		// Same form type 2 rule as the taxpayer's AHV row.
		if(formType != 2) { //if AL then hide AHV Nr
			spousePanel.add(new TextLabel("_AHVNr"), labelConstraints);
			spousePanel.add(getSpouseAhvField(), fieldConstraints);
		}

		spousePensionPanel.setLayout(new GridBagLayout());
		spousePensionPanel.setPadded(false);
		spousePensionPanel.add(new TextLabel(Resources.getInstance().format("_BeitraegeSaeule2_Linie1", new Object[] { String.valueOf(2019) })), fieldConstraints);
		spousePensionPanel.add(new TextLabel("_BeitraegeSaeule2_Linie2"), labelConstraints);
		spousePensionPanel.add(spousePensionYesBox, labelConstraints);
		spousePensionPanel.add(spousePensionNoBox, fieldConstraints);

		spouseWorkPanel.setLayout(new GridBagLayout());
		spouseWorkPanel.setPadded(false);

		spouseWorkPanel.add(new TextLabel("_MitarbeitImBetrieb_Linie1"), fieldConstraints);
		spouseWorkPanel.add(new TextLabel("_MitarbeitImBetrieb_Linie2"), labelConstraints);
		spouseWorkPanel.add(workYesBox, labelConstraints);
		spouseWorkPanel.add(workNoBox, fieldConstraints);

		contactPanel.setLayout(new GridBagLayout());
		contactPanel.setPadded(false);

		contactPanel.add(new TextLabel("_TelefonNr"), labelConstraints);
		contactPanel.add(phoneField, fieldConstraints);
		contactPanel.add(new TextLabel("_E_Mail"), labelConstraints);
		contactPanel.add(emailField, fieldConstraints);

		/*
		 * tax office info.
		 */
		representativePanel.setLayout(new GridBagLayout());
		representativePanel.setPadded(false);

		representativePanel.add(new TextLabel("_lblRepresentativeLastYear"), labelConstraints);
		representativePanel.add(representativeLastYearField, fieldConstraints);
		/*
		 * Make the previous representative's field read-only. 
		 */
		representativeLastYearField.setEditable(false);
		representativePanel.add(new TextLabel("_lblRepresentativeCurrent"), labelConstraints);
		representativePanel.add(representativeCurrentField, fieldConstraints);
		
		/*
		 * add static panels.
		 */
		leftPanel.add(personalFieldsPanel, fieldConstraints);

		// The pension panel gets extra space above and below; the insets are restored right after
		// because fieldConstraints is reused for the spouse panel.
		if(formType == 0) {
			fieldConstraints.insets = new Insets(15, 2, 50, 2);
			leftPanel.add(pensionPanel, fieldConstraints);
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
		}
		personalPanel.add(leftPanel, BorderLayout.WEST);

		// The spouse pension and work sections only exist on form type 0, matching the checks
		// nested under that type in validateInput.
		if(formType == 0) {
			spousePanel.add(spousePensionPanel, fieldConstraints);
			spousePanel.add(spouseWorkPanel, fieldConstraints);
		}
		spousePanel.add(contactPanel, fieldConstraints);
		spousePanel.add(representativePanel, fieldConstraints);

		/*
		 * build occupation group.
		 */
		this.occupations = new OccupationGroup();

		/*
		 * place occupation panels
		 */
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;

		// attribute own occupation
		ownOccupationPanel.add(new TextLabel("_Hauptberuf"), c);
		c.gridx = 0;
		c.gridy++;
		ownOccupationPanel.add(new TextLabel("_Kategorie"), c);
		c.gridx++;
		ownOccupationPanel.add(occupations.getPair("1").getCategoryBox(), c);
		c.gridx++;

		// The info label spans six rows and takes all extra width; the height, weight and insets
		// are reset before the next row.
		c.gridheight = 6;
		c.insets = new Insets(2, 20, 2, 2);
		c.weightx = 1;
		ownOccupationPanel.add(new TextLabel("_BerufInfoText"), c);
		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		ownOccupationPanel.add(new TextLabel("_Hauptberuf"), c);
		c.gridx++;
		ownOccupationPanel.add(occupations.getPair("1").getDetailBox(), c);
		c.gridx++;
		ownOccupationPanel.add(new TextLabel(), c);
		c.gridx = 0;
		c.gridy++;
		ownOccupationPanel.add(new TextLabel(" "), c);
		c.gridx = 0;
		c.gridy++;
		ownOccupationPanel.add(new TextLabel("_Nebenberuf"), c);
		c.gridx = 0;
		c.gridy++;
		ownOccupationPanel.add(new TextLabel("_Kategorie"), c);
		c.gridx++;
		ownOccupationPanel.add(occupations.getPair("2").getCategoryBox(), c);
		c.gridx++;
		ownOccupationPanel.add(new TextLabel(), c);
		c.gridx = 0;
		c.gridy++;
		ownOccupationPanel.add(new TextLabel("_Nebenberuf"), c);
		c.gridx++;
		ownOccupationPanel.add(occupations.getPair("2").getDetailBox(), c);
		c.gridx++;
		ownOccupationPanel.add(new TextLabel(), c);
		c.gridx = 0;
		c.gridy++;

		// attribute spouse occupation
		spouseOccupationPanel.add(new TextLabel("_Hauptberuf"), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel("_Kategorie"), labelConstraints);
		spouseOccupationPanel.add(occupations.getPair("3").getCategoryBox(), labelConstraints);
		spouseOccupationPanel.add(new TextLabel(), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel("_Hauptberuf"), labelConstraints);
		spouseOccupationPanel.add(occupations.getPair("3").getDetailBox(), labelConstraints);
		spouseOccupationPanel.add(new TextLabel(), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel(" "), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel("_Nebenberuf"), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel("_Kategorie"), labelConstraints);
		spouseOccupationPanel.add(occupations.getPair("4").getCategoryBox(), labelConstraints);
		spouseOccupationPanel.add(new TextLabel(), fieldConstraints);
		spouseOccupationPanel.add(new TextLabel("_Nebenberuf"), labelConstraints);
		spouseOccupationPanel.add(occupations.getPair("4").getDetailBox(), labelConstraints);
		spouseOccupationPanel.add(new TextLabel(), fieldConstraints);

		// Wrapping the spouse panel at NORTH keeps it at the top of the east side instead of
		// stretching over the full height.
		BasePanel wrap = new BasePanel();
		wrap.setLayout(new BorderLayout());
		wrap.setBorder(new EmptyBorder(2, 0, 0, 0));
		wrap.add(spousePanel, BorderLayout.NORTH);
		personalPanel.add(wrap, BorderLayout.EAST);

		/*
		 * compose dialog.
		 */
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Runs last because it marks fields on every panel built above as required.
		registerDirtyFields();
	}

	/**
	 * Load data.
	 */
	private void loadData() {
		// Copies each stored value into its field, including fields not shown for the current form
		// type, so saveData writes them back unchanged.
		nameField.setValue(personalData.getName());
		firstNameField.setValue(personalData.getFirstName());

		streetField.setValue(personalData.getStreet());
		addressSupplementField.setValue(personalData.getAddressSupplement());
		zipField.setValue(personalData.getZip());
		cityField.setValue(personalData.getCity());

		countryField.setValue(personalData.getCountry());
		cantonCombo.setSelectedCode(personalData.getResidenceCanton());
		cantonTaxNumberField.setValue(personalData.getCantonTaxNumber());
		birthDateField.setDate(personalData.getBirthDate());
		getAhvField().setValue(personalData.getAhvNumber());
		taxNumberField.setValue(personalData.getTaxNumber());
		dossierNumberField.setValue(personalData.getDossierNumber());
		civilStatusCombo.setSelectedCode(personalData.getCivilStatus());
		civilStatusDateField.setDate(personalData.getCivilStatusDate());
		phoneField.setValue(personalData.getPhone());
		emailField.setValue(personalData.getEmail());
		// Any stored value other than 1 selects No, so a missing value shows as No rather than as
		// no choice.
		konkubinatYesBox.initSelected(personalData.getConcubinage() == 1);
		konkubinatNoBox.initSelected(!(personalData.getConcubinage() == 1));
		pensionYesBox.initSelected(personalData.getPensionContributions() == 1);
		pensionNoBox.initSelected(!(personalData.getPensionContributions() == 1));

		spouseNameField.setValue(personalData.getSpouseName());
		spouseMaidenNameField.setValue(personalData.getSpouseMaidenName());
		spouseFirstNameField.setValue(personalData.getSpouseFirstName());
		spouseBirthDateField.setDate(personalData.getSpouseBirthDate());
		getSpouseAhvField().setValue(personalData.getSpouseAhvNumber());
		spousePensionYesBox.initSelected(personalData.getSpousePensionContributions() == 1);
		spousePensionNoBox.initSelected(!(personalData.getSpousePensionContributions() == 1));
		workYesBox.initSelected(personalData.getSpouseWorksInBusiness() == 1);
		workNoBox.initSelected(!(personalData.getSpouseWorksInBusiness() == 1));
		taxMunicipalityCombo.setSelectedCode(personalData.getTaxMunicipality());
		// previousRepresentative is captured before the default is filled in, so a field filled
		// from the setting counts as changed in saveData unless the default equals the loaded
		// text.
		representativeCurrentField.setValue(personalData.getRepresentative());
		previousRepresentative = representativeCurrentField.getText();
		// The default representative is only applied when no representative is stored and the
		// field is editable.
		if(personalData.getRepresentative() == null && representativeCurrentField.isEnabled() && defaultRepresentative != null){
			representativeCurrentField.setValue(defaultRepresentative);
		}
		representativeLastYearField.setValue(personalData.getRepresentativeLastYear());
		// An empty name marks a new record: the country defaults to "CH" except on form type 2,
		// pension defaults to yes and the civil status to code 1.
		if(!StringTools.hasText(personalData.getName())) {
			//default country value for new data, not for form type 2
			if(mdtSettings.getInt("MDT_NArt") != 2){
				countryField.setValue("CH");	
			}
			//default pension = Ja
			pensionYesBox.initSelected(true);
			pensionNoBox.initSelected(false);

			//default zivilstand = ledig
			civilStatusCombo.setSelectedCode(1);
		}

		// Taken after the defaults so itemStateChanged later compares against the code actually
		// shown.
		previousCivilStatus = civilStatusCombo.getSelectedCode();

		//load data for occupations
		occupations.resetOccupations();
	}

	/**
	 * Set width of columns and widths of input boxes.
	 */
	private void setColumnWidths() {
		// LayoutTools sets the preferred column counts that pack uses for the field widths.
		LayoutTools.setColumns(nameField, 40);
		LayoutTools.setColumns(firstNameField, 35);
		LayoutTools.setColumns(streetField, 35);
		LayoutTools.setColumns(addressSupplementField, 35);
		LayoutTools.setColumns(spouseNameField, 40);
		LayoutTools.setColumns(spouseMaidenNameField, 35);
		LayoutTools.setColumns(spouseFirstNameField, 35);
		LayoutTools.setColumns(civilStatusDateField, 12);
		LayoutTools.setColumns(zipField, 6);
		LayoutTools.setColumns(cityField, 42);
	}

	/**
	 * Create all combo boxes used in this dialog.
	 */
	private void createComboBoxes() {
		// Each combo is built from a named code table; the canton combo is created for every form
		// type because loadData and saveData always use it.
		civilStatusCombo = new ComboBox(new CodeListModel(Application.getInstance().getCodeTables().getList("Zivilstand")));
		taxMunicipalityCombo = new ComboBox(Municipalities.getComboModel());
		cantonCombo = new ComboBox(new CodeListModel(Application.getInstance().getCodeTables().getList("WohnsitzKanton")));
	}

	/**
	 * Save data.
	 * 
	 * @return True if returning to the parent dialog is allowed, false to keep this
	 *         dialog.
	 */
	public boolean onBack() {
		//wenn wir auf dem 2. Tab sind, dann wird zuerst der erste Tab angezeigt
		if(tabs.getSelectedIndex() == 1) {
			tabs.setSelectedIndex(0);
			return false;
		}
		// The dialog closes without a prompt only if nothing is dirty and no takeover is flagged
		// in the settings.
		if ( !hasChanges() && mdtSettings.getInt("MDT_BUebernommen") != 1) {
			return true;
		}

		// If the user cancels the leave prompt, the dialog stays open.
		if (ProfileSettings.getInstance().confirmLeave()) {
			// When the user chooses not to save, the dialog closes and the edits are discarded.
			if (ProfileSettings.getInstance().isSaveConfirmed()) {
				if (validateInput()) {
					saveData();
					// If persisting the profile fails, markDirty keeps hasChanges true so the next
					// attempt prompts again.
					if (ProfileSettings.getInstance().save()) {
						return true;
					} else {
						markDirty(true);
						return false;
					}
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Handled like the back button.
	 * 
	 * @return Result of {@link #onBack()}.
	 */
	@Override
	public boolean onCancel() {
		// Cancel goes through the same prompt-and-save path as back.
		return onBack();
	}

	/**
	 * Save data.
	 * 
	 * @return True if dialog can be left via OK button.
	 */
	@Override
	public boolean onOk() {
		// Validation runs before anything else, so invalid input never reaches saveData.
		if (!validateInput()) {
			return false;
		}

		// Unchanged data with no pending takeover closes the dialog without writing anything.
		if (hasChanges() || takeoverPending) {
			saveData();
			DataManager.getInstance().update();
			// The embedded subclass leaves profile persistence to its container, so only this
			// dialog marks the profile changed and saves it here.
			if (!(this instanceof EmbeddedPersonalDataDialog)) {
				ProfileSettings.getInstance().setChanged(true);
				// A failed save marks the dialog dirty and keeps it open so the data is not lost.
				if (!ProfileSettings.getInstance().save()) {
					markDirty(true);
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else
			return true;
	}

	/**
	 * Validates the input; on form type 0 the occupations tab is shown first,
	 * afterwards the dialog is handled like the OK button.
	 * 
	 * @return <code>False</code> to stay in this dialog.
	 */
	@Override
	public boolean onForward() {
		int formType=  mdtSettings.getInt("MDT_NArt");
		// Validation runs before the tab switch, so the occupations tab is only reached with valid
		// personal data; onOk then validates again.
		if(!validateInput()) {
			return false;
		}
		// wenn wir auf dem 1. Tab sind wird zuerst noch der zweite Tab angezeigt
		if(formType == 0 && tabs.getSelectedIndex() == 0) {
			tabs.setSelectedIndex(1);
			return false;
		} else {
			return onOk();
		}
	}

	/**
	 * Recursively validate a <code>Container</code>'s elements.
	 * 
	 * @param cont Container to check recursively
	 * @return True if valid, else false.
	 */
	private boolean validateComponents(Container cont) {
		// A null container counts as valid so the recursion ends quietly.
		if (cont == null) {
			return true;
		}
		// Walks the component tree depth first and stops at the first invalid Validatable; a
		// Validatable is not searched for children.
		final Component[] comps = cont.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof Validatable) {
				if(!((Validatable)comp).isInputValid()) {
					// focus handling
					if (comp instanceof DateInputField) {
						final DateInputField dateComp = (DateInputField)comp;
						if( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == dateComp ) {
							getDefaultButton().requestFocus();
						} else {
							InputVerifier verifier = dateComp.getInputVerifier();
							if(verifier != null) {
								verifier.shouldYieldFocus(dateComp);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										dateComp.requestFocus();
									}
								});
							}
						}							
					}
	
					((Validatable)comp).showValidationError();
					return false;
				}
			} else if (comp instanceof Container) {
				if (!validateComponents((Container)comp)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Validate user input.
	 * 
	 * @return False if something was not valid.
	 */
	private boolean validateInput() {
		// The order of the checks below fixes which missing field is reported first; each failure
		// shows one message, moves focus and returns false.
		int formType=  mdtSettings.getInt("MDT_NArt");
		//
		// validate all components in this dialog.
		//
		if (!validateComponents(this)) {
			return false;
		}

		if(!StringTools.hasText(nameField.getText())) {
			return showFieldError(nameField, Resources.getInstance().getText("_Name"));
		}

		if(!StringTools.hasText(firstNameField.getText())) {
			return showFieldError(firstNameField, Resources.getInstance().getText("_Vorname"));
		}

		// City is checked before zip, and both report the same "_PLZOrt" label.
		if(!StringTools.hasText(cityField.getText())) {
			return showFieldError(cityField, Resources.getInstance().getText("_PLZOrt"));
		}

		if(!StringTools.hasText(zipField.getText())) {
			return showFieldError(zipField, Resources.getInstance().getText("_PLZOrt"));
		}

		// Only form type 2 requires a country, since the other types get the "CH" default for new
		// records.
		if(formType == 2) {
			if(!StringTools.hasText(countryField.getText())) {
				return showFieldError(countryField, Resources.getInstance().getText("_Land"));
			}
		}

		if(birthDateField.getDate() == null) {
			return showFieldError(birthDateField, Resources.getInstance().getText("_Geburtsdatum"));
		}

		if(formType != 2) {
			if(!StringTools.hasText(ahvField.getText())) {
				return showFieldError(ahvField, Resources.getInstance().getText("_AHVNr"));
			}
		}

		// The tax number must first pass the validator's own check and then be listed together
		// with the entered name and first name; each failure has its own message.
		final TaxpayerNumberValidator steuerpflichtigeNrValidator = new TaxpayerNumberValidator();

		if(!steuerpflichtigeNrValidator.isValid(this.taxNumberField.getText())) {
			MessageBox.showMessage(this, "VSTax 2019", "_ErrorSteuerpflNr");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					taxNumberField.requestFocus();
				}
			});
			return false;
		} else if(!steuerpflichtigeNrValidator.isListed(this.taxNumberField.getText(), this.nameField.getText(), this.firstNameField.getText())){
			MessageBox.showMessage(this, "VSTax 2019", "_ErrorSteuerpflNrListe");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					taxNumberField.requestFocus();
				}
			});
			return false;
		} 

		// -1 means no civil status is selected in the combo.
		if(civilStatusCombo.getSelectedCode() == -1) {
			return showFieldError(civilStatusCombo, Resources.getInstance().getText("_Zivilstand"));
		}

		if(formType == 0) {
			// On form type 0 a concubinage answer is required unless the status is married (2 or
			// 9) or code 10; for example code 1 with neither button selected fails here.
			if(!isMarriedStatus(civilStatusCombo.getSelectedCode()) && civilStatusCombo.getSelectedCode() != 10 && !konkubinatYesBox.isSelected() && !konkubinatNoBox.isSelected()) {
				return showFieldError(konkubinatYesBox, Resources.getInstance().getText("_Konkubinat"));
			}
		}

		// The pension answer is checked for every form type.
		if(!pensionYesBox.isSelected() && !pensionNoBox.isSelected()) {
			return showFieldError(pensionYesBox, Resources.getInstance().getText("_BeitraegeSaeule2"));
		}

		if(taxMunicipalityCombo.getSelectedCode() == -1) {
			return showFieldError(taxMunicipalityCombo, Resources.getInstance().getText("_Steuergemeinde"));
		}

		// The canton is required only on form type 1, the only type that shows it.
		if(formType == 1) {
			if(cantonCombo.getSelectedCode() == -1) {
				return showFieldError(cantonCombo, Resources.getInstance().getText("_WohnsitzKt"));
			}
		}

		// Spouse fields are checked only for a married status, since updateFieldStates clears and
		// disables them otherwise.
		if(isMarriedStatus(civilStatusCombo.getSelectedCode())) {
			if(!StringTools.hasText(spouseNameField.getText())) {
				return showFieldError(spouseNameField, Resources.getInstance().getText("_Name") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
			}

			if(!StringTools.hasText(spouseMaidenNameField.getText())) {
				return showFieldError(spouseMaidenNameField, Resources.getInstance().getText("_MaedchenName") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
			}

			if(!StringTools.hasText(spouseFirstNameField.getText())) {
				return showFieldError(spouseFirstNameField, Resources.getInstance().getText("_Vorname") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
			}
			if(spouseBirthDateField.getDate() == null) {
				return showFieldError(spouseBirthDateField, Resources.getInstance().getText("_Geburtsdatum") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
			}
			if(formType != 2) {
				if(!StringTools.hasText(spouseAhvField.getText())) {
					return showFieldError(spouseAhvField, Resources.getInstance().getText("_AHVNr") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
				}
			
				String steuerpfl_AHVNr = ahvField.getText();
				String spouse_AHVNr = spouseAhvField.getText();
				// The taxpayer and spouse may not share the same AHV number text; the warning
				// shows a message key rather than the empty-field text.
				if(steuerpfl_AHVNr != null && spouse_AHVNr != null){
					if(steuerpfl_AHVNr.equals(spouse_AHVNr)){
						return showMessageError(spouseAhvField, Resources.getInstance().getText("_AHVNrGleich"));
					}
				
				}

				// The spouse pension and work answers are required only on form type 0, where
				// those sections are shown.
				if(formType == 0) {
					if(!this.spousePensionYesBox.isSelected() && !this.spousePensionNoBox.isSelected()) {
						return showFieldError(spousePensionYesBox, Resources.getInstance().getText("_BeitraegeSaeule2") + " " + Resources.getInstance().getText("_DerSteuerpflichtigenEhefrau"));
					}

					if(!this.workYesBox.isSelected() && !this.workNoBox.isSelected()) {
						return showFieldError(workYesBox, Resources.getInstance().getText("_MitarbeitImBetrieb"));
					}
				}
			}
		}

		return true;
	}

	/**
	 * Marks the fields of this dialog that must be filled in.
	 */
	private void registerDirtyFields() {
		// Sets the required markers by form type, mirroring the checks in validateInput; the
		// spouse fields are marked for every type even though they are disabled unless married.
		int formType = mdtSettings.getInt("MDT_NArt");
		if(formType != 2) {
			ahvField.setRequired(true);
		}
		if(formType == 2) {
			countryField.setRequired(true);
		}
		if(formType == 0) {
			dossierNumberField.setRequired(true);
		}
		if(formType == 1) {
			cantonCombo.setRequired(true);
		}
		taxNumberField.setRequired(true);
		nameField.setRequired(true);
		firstNameField.setRequired(true);
		zipField.setRequired(true);
		cityField.setRequired(true);
		birthDateField.setRequired(true);
		civilStatusCombo.setRequired(true);
		taxMunicipalityCombo.setRequired(true);
		spouseNameField.setRequired(true);
		spouseFirstNameField.setRequired(true);
		spouseMaidenNameField.setRequired(true);
		spouseBirthDateField.setRequired(true);
		spouseAhvField.setRequired(true);
	}

	/**
	 * Set the required marker of the pension button group.
	 * 
	 * @param enabled Set to <code>true</code> to mark the pension choice.
	 */
	private void setPensionChoiceEnabled(boolean enabled) {
		// Both buttons of a pair carry the marker so the whole choice appears required;
		// itemStateChanged turns it on only when neither button is selected.
		pensionYesBox.setRequired(enabled);
		pensionNoBox.setRequired(enabled);
	}

	/**
	 * Set the required marker of the spouse pension button group.
	 * 
	 * @param enabled Set to <code>true</code> to mark the spouse pension choice.
	 */
	private void setSpousePensionChoiceEnabled(boolean enabled) {
		spousePensionYesBox.setRequired(enabled);
		spousePensionNoBox.setRequired(enabled);
	}

	/**
	 * Set the required marker of the work group.
	 * 
	 * @param enabled Set to <code>true</code> to mark the work choice.
	 */
	private void setWorkChoiceEnabled(boolean enabled) {
		workYesBox.setRequired(enabled);
		workNoBox.setRequired(enabled);
	}

	/**
	 * Helper method to ease validation. Will always return false.
	 * 
	 * @param field JComponent to set focus to.
	 * @param content Content of the field.
	 * @return Always false to show that this field is empty.
	 */
	private boolean showFieldError(final JComponent field, String content) {
		// Shows the empty-field message with the given field label inserted into the
		// "_FeldDarfNichtLeerSein" text.
		MessageBox.showMessage(
				this,
				Resources.getInstance().format("_Stammdaten", new Object[] { String.valueOf(2019) }),
				"_FeldDarfNichtLeerSein", new String[] { content });

		// invokeLater queues the focus request so it runs after the current event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				field.requestFocus();
			}
		});
		// Returning false lets validateInput report a failure with a single return statement.
		return false;
	}

	/**
	 * Helper method to ease validation. Will always return false.
	 * 
	 * @param field JComponent to set focus to.
	 * @param messageKey Message key to display to user.
	 * @return Always false to show that this field is empty.
	 */
	private boolean showMessageError(final JComponent field, String messageKey) {
		// Same pattern as showFieldError, but the message key is shown as a warning without a
		// field label.
		MessageBox.showWarning(this, Resources.getInstance().format("_Stammdaten", new Object[] { String.valueOf(2019) }), messageKey);    

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				field.requestFocus();
			}
		});
		return false;
	}

	/*
	 * item listener implementation.
	 */

	/**
	 * Reacts to changes of the civil status and of the yes/no choices.
	 * 
	 * @param event
	 *            An item changed event.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// handle marriage or divorce event.
		if (event.getSource().equals(civilStatusCombo) && event.getStateChange() == ItemEvent.SELECTED) {
			// A choice left open on the pension pair gets its required marker back on a civil
			// status change.
			if (!pensionYesBox.isSelected() && !pensionNoBox.isSelected())
				setPensionChoiceEnabled(true);
			// Field states are updated first so the spouse fields are enabled before the values
			// below are written into them.
			updateFieldStates();
			// For code 10, an empty taxpayer AHV field is filled with a fixed number; a typed
			// number is kept.
			if (civilStatusCombo.getSelectedCode() == 10){
				if(!StringTools.hasText(ahvField.getText())){
					ahvField.setText("756.1000.1000.13");
				}
			}

			// Die Ehefrau wird IMMER mit dem Namen des Steuerpflichtigen initialisiert
			if (isMarriedStatus(civilStatusCombo.getSelectedCode())) {
				spouseNameField.setText(nameField.getText());

				spousePensionYesBox.setSelected(true);
				spousePensionNoBox.setSelected(false);

				workNoBox.setSelected(true);
				workYesBox.setSelected(false);
				// The required markers are cleared explicitly because both spouse choices now hold
				// a selection.
				setSpousePensionChoiceEnabled(false);
				setWorkChoiceEnabled(false);
			// Kommt vom Verheiratet-Zustand heraus, (re)-initialisieren
			} else if (isMarriedStatus(previousCivilStatus)) {
				konkubinatYesBox.setSelected(false);
				konkubinatNoBox.setSelected(!(civilStatusCombo.getSelectedCode() == 10));
			}
			// Updated after the handling above, so the radio handlers below see the new code.
			previousCivilStatus = civilStatusCombo.getSelectedCode();
		}

		// The marker comes back only when a deselection leaves neither pension button selected;
		// selecting either button clears it.
		if (event.getSource().equals(pensionYesBox) || event.getSource().equals(pensionNoBox)) {
			if (!pensionYesBox.isSelected() && !pensionNoBox.isSelected() && event.getStateChange() == ItemEvent.DESELECTED)
				setPensionChoiceEnabled(true);
			else
				setPensionChoiceEnabled(false);
		}

		// Spouse choices only affect their markers while the last handled civil status is married;
		// otherwise those fields are disabled anyway.
		if (isMarriedStatus(previousCivilStatus)) {
			if (event.getSource().equals(spousePensionYesBox) || event.getSource().equals(spousePensionNoBox)) {
				if (!spousePensionYesBox.isSelected() && !spousePensionNoBox.isSelected() && event.getStateChange() == ItemEvent.DESELECTED)
					setSpousePensionChoiceEnabled(true);
				else
					setSpousePensionChoiceEnabled(false);
			}

			if (event.getSource().equals(workYesBox) || event.getSource().equals(workNoBox)) {
				if (!workYesBox.isSelected() && !workNoBox.isSelected() && event.getStateChange() == ItemEvent.DESELECTED)
					setWorkChoiceEnabled(true);
				else
					setWorkChoiceEnabled(false);
			}
		}
	}

	/**
	 * Update enabled state of all fields based on marital status.
	 */
	private void updateFieldStates() {
		// A married status (2 or 9) enables all spouse fields and the spouse occupations while
		// clearing and disabling concubinage.
		if (isMarriedStatus(civilStatusCombo.getSelectedCode())) {
			spouseNameField.setEnabled(true);
			spouseMaidenNameField.setEnabled(true);
			spouseFirstNameField.setEnabled(true);
			spouseBirthDateField.setEnabled(true);
			getSpouseAhvField().setEnabled(true);
			konkubinatYesBox.setEnabled(false);
			konkubinatYesBox.initSelected(false);
			konkubinatNoBox.setEnabled(false);
			konkubinatNoBox.initSelected(false);
			spousePensionYesBox.setEnabled(true);
			spousePensionNoBox.setEnabled(true);
			workYesBox.setEnabled(true);
			workNoBox.setEnabled(true);
			occupations.setOccupationsEnabled(true);
		} else {
			// Code 10 clears concubinage and disables it; other unmarried codes keep it editable.
			if(civilStatusCombo.getSelectedCode() == 10){
				konkubinatYesBox.initSelected(false);
				konkubinatNoBox.initSelected(false);
			}
			konkubinatYesBox.setEnabled(!(civilStatusCombo.getSelectedCode() == 10));
			konkubinatNoBox.setEnabled(!(civilStatusCombo.getSelectedCode() == 10));
			// Unmarried statuses clear every spouse value, so saveData stores them empty.
			spouseNameField.setEnabled(false);
			spouseNameField.setValue(null);
			spouseMaidenNameField.setEnabled(false);
			spouseMaidenNameField.setValue(null);
			spouseFirstNameField.setEnabled(false);
			spouseFirstNameField.setValue(null);
			spouseBirthDateField.setEnabled(false);
			spouseBirthDateField.setDate((Date) null);
			spouseAhvField.setEnabled(false);
			spouseAhvField.setValue(null);
			spousePensionYesBox.setEnabled(false);
			spousePensionYesBox.initSelected(false);
			spousePensionNoBox.setEnabled(false);
			spousePensionNoBox.initSelected(false);
			workYesBox.setEnabled(false);
			workYesBox.initSelected(false);
			workNoBox.setEnabled(false);
			workNoBox.initSelected(false);
			occupations.setOccupationsEnabled(false);
		}

		// The civil status date only applies to codes other than 1; for code 1 it is disabled and
		// cleared.
		if(civilStatusCombo.getSelectedCode() != 1) {
			civilStatusDateField.setEnabled(true);
		} else {
			civilStatusDateField.setEnabled(false);
			civilStatusDateField.setDate((Date) null);
		}
	}

	/**
	 * Add listeners for changes to marriage and changes to taxation base.
	 */
	private void addItemListeners() {
		// The occupation category combos are not registered here; each OccupationPair listens to
		// its own.
		civilStatusCombo.addItemListener(this);
		pensionYesBox.addItemListener(this);
		pensionNoBox.addItemListener(this);
		spousePensionYesBox.addItemListener(this);
		spousePensionNoBox.addItemListener(this);
		workYesBox.addItemListener(this);
		workNoBox.addItemListener(this);
	}

	/**
	 * Save data.
	 */
	private void saveData() {
		// Every field is written regardless of the form type, so hidden fields keep the values
		// loadData put into them.
		personalData.setName(nameField.getText());
		personalData.setFirstName(firstNameField.getText());
		personalData.setStreet(streetField.getText());
		personalData.setAddressSupplement(addressSupplementField.getText());
		personalData.setZip(zipField.getText());
		personalData.setCity(cityField.getText());

		personalData.setCountry(countryField.getText());
		personalData.setCantonTaxNumber(cantonTaxNumberField.getText());
		personalData.setResidenceCanton(cantonCombo.getSelectedCode());
		personalData.setBirthDate(birthDateField.getDate());
		personalData.setAhvNumber(getAhvField().getText());
		personalData.setTaxNumber(taxNumberField.getText());
		personalData.setDossierNumber(dossierNumberField.getText());
		personalData.setCivilStatus(civilStatusCombo.getSelectedCode());
		personalData.setCivilStatusDate(civilStatusDateField.getDate());
		// Radio pairs are stored as 1 for yes and 0 for anything else, including no selection.
		if(konkubinatYesBox.isSelected()) {
			personalData.setConcubinage(1);
		} else {
			personalData.setConcubinage(0);
		}
		personalData.setPhone(phoneField.getText());
		personalData.setEmail(emailField.getText());
		if(pensionYesBox.isSelected()) {
			personalData.setPensionContributions(1);
		} else {
			personalData.setPensionContributions(0);
		}

		personalData.setSpouseName(spouseNameField.getText());
		personalData.setSpouseMaidenName(spouseMaidenNameField.getText());
		personalData.setSpouseFirstName(spouseFirstNameField.getText());
		personalData.setSpouseBirthDate(spouseBirthDateField.getDate());
		personalData.setSpouseAhvNumber(getSpouseAhvField().getText());
		if(spousePensionYesBox.isSelected()) {
			personalData.setSpousePensionContributions(1);
		} else {
			personalData.setSpousePensionContributions(0);
		}

		if(workYesBox.isSelected()) {
			personalData.setSpouseWorksInBusiness(1);
		} else {
			personalData.setSpouseWorksInBusiness(0);
		}

		personalData.setTaxMunicipality(taxMunicipalityCombo.getSelectedCode());

		personalData.setRepresentative(representativeCurrentField.getText());
		// A changed representative also becomes the default in the global settings, which the next
		// dialog reads into defaultRepresentative.
		if(!Objects.equals(previousRepresentative, representativeCurrentField.getText())){
			/* store the current representative as default in the settings */
			Settings.getInstance().setString(ConfigKey.DEFAULT_REPRESENTATIVE, representativeCurrentField.getText());
		}

		/*
		 * save data for occupations.
		 */
		occupations.saveOccupations();

		/*
		 * reset all flags.
		 */
		takeoverPending = false;
		// The takeover flag is cleared both in memory and in the settings, so onBack and onOk stop
		// forcing a save once the data is written.
		mdtSettings.setValue("MDT_BUebernommen", new Double(0));

		markDirty(false);

		// refreshStatus lets the start panel show the updated data status.
		Start.getInstance().refreshStatus();
	}

	public boolean hasChanges() {
		// Relies on the inherited isDirty check over the whole content pane, so any dirty field in
		// any tab counts.
		return isDirty(getContentPane());
	}

	public void markDirty(boolean status) {
		// Marking one field is enough for hasChanges to report true; passing false leaves all
		// fields as they are.
		if (status) {
			nameField.setDirty(true);
		}
	}

	public void focusField(String id) {
		// Only "MDT_CDossierNr" moves the default focus to the dossier field; any other id keeps
		// the current default, and the change lasts for later calls.
		if ("MDT_CDossierNr".equals(id)) {
			((DefaultFocusPolicy)getFocusTraversalPolicy()).setDefaultComponent(dossierNumberField);
		}
		getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow();
		((JTextComponent)getFocusTraversalPolicy().getDefaultComponent(this)).selectAll();
	}

	/**
	 * The help text is looked up once when the button is created; the tooltip uses the plain text
	 * of the same key and a click shows the help text.
	 */
	private IconButton createHelpButton(final String messageKey) {
		IconButton button = new IconButton();
		final String message = Resources.getInstance().getHelpText(messageKey);
		button.setIcon(new ImageIcon(ImageRepository.getInstance().getImage("btn_validation_help.gif")));
		button.setBorder(null);
		button.setToolTipText(Resources.getInstance().getText(messageKey));
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				MessageBox.showMessage(PersonalDataDialog.this, "VSTax 2019", message);
			}
		});
		return button;
	}

	/**
	 * Checks whether a certain civil status is for a married taxpayer.
	 * 
	 * @param civilStatus an integer representing the index of the tax payer's civil status.
	 */
	private boolean isMarriedStatus(int civilStatus) {
		// Codes 2 and 9 are the only ones treated as married throughout the dialog.
		return ( (civilStatus == 2) || (civilStatus  == 9) );
	}


	/**
	 * Adds a year range check to DateField; isInputValid stores an error code that
	 * showValidationError reads, so the two must be called in that order.
	 */
	private class DateInputField extends DateField {
		private int errorCode = 0;
		private String label = "";

		/**
		 * The resolved label is inserted into the range error messages.
		 */
		public DateInputField(String key1) {
			label = Resources.getInstance().getText(key1);
		}

		/**
		 * Construktor - Datum-Feld mit 2 Labels
		 */
		public DateInputField(String key1, String key2) {
			// Joins the texts of two keys with a space to form the label.
			label = Resources.getInstance().getText(key1);
			label = label + " " + Resources.getInstance().getText(key2);
		}

		/**
		 * Prüft, ob das Datum gültig ist
		 * 
		 * @return True, wenn das Datum leer oder gültig ist
		 */
		public boolean isInputValid() {
			// parseInput runs first so getDate reflects the typed text; an empty date counts as
			// valid here and is required separately in validateInput.
			parseInput();
			Date dt = getDate();
			if (dt == null) {
				return true;
			} else {
				LocalCalendar gt = new LocalCalendar();
				gt.setTime(dt);

				// A year after the tax file's tax year sets code 1; for example a date in the year
				// after the tax year fails here.
				if (gt.get(Calendar.YEAR) > Application.getInstance().getTaxFile().getTaxYear()) {
					errorCode = 1;
					return false;
				}

				// A year before 1899 sets code 2; years from 1899 up to the tax year pass.
				if (gt.get(Calendar.YEAR) < 1899) {
					errorCode = 2;
					return false;
				}

				return true;
			}
		}

		/**
		 * Zeigt Fehlermeldung
		 */
		public void showValidationError() {
			// Ungültiges Datum
			if (errorCode == 1) {
				// Code 1 reports the tax year as the upper limit, code 2 reports 1899 as the lower
				// limit.
				MessageBox.showWarning(
					"VSTax 2019", "_DatumKleinerAls",
					new Object[] { label,
					new Integer(Application.getInstance().getTaxFile().getTaxYear()).toString()});
			}

			// Ungültiges Datum
			if (errorCode == 2) {
				MessageBox.showWarning(
					PersonalDataDialog.this,
					"VSTax 2019", "_DatumGroesserAls",
					new Object[] { label,
					new Integer(1899).toString()});
			}
		}
	}

	/**
	 * Returns the same default component for any container; it starts at the tax number field and
	 * focusField can change it.
	 */
	private class DefaultFocusPolicy extends BaseFocusTraversalPolicy  {
		private Component defaultComponent = taxNumberField;

		@Override
		public Component getDefaultComponent(Container aContainer) {
			return defaultComponent;
		}

		public void setDefaultComponent(Component component) {
			this.defaultComponent = component;
		}
	}

	/**
	 * Creates the field on first use; buildLayout adds it only for form types other than 2, and
	 * loadData, validateInput and saveData use the same instance.
	 */
	public AhvNumberField getAhvField() {
		if(ahvField == null) {
			ahvField = new AhvNumberField(new AhvNumberDocument());
		}
		return ahvField;
	}

	public AhvNumberField getSpouseAhvField() {
		if (spouseAhvField == null) {
			spouseAhvField = new AhvNumberField(new AhvNumberDocument());
		}
		return spouseAhvField;
	}

	/**
	 * Maps the keys "1" to "4" to the taxpayer's main and side occupation and the spouse's main
	 * and side occupation, each tied to its own MdtSettings keys.
	 */
	class OccupationGroup {

		static final String OCCUPATION_MAIN = "1";
		static final String OCCUPATION_SECOND = "2";
		static final String OCCUPATION_THIRD = "3";
		static final String OCCUPATION_FOURTH = "4";
		static final String HAUPTBERUF_KATEGORIE = "HA1_CHauptberufKategorie";
		static final String NEBENBERUF1_KATEGORIE = "HA1_CNebenberuf1Kategorie";
		static final String HAUPTBERUF_EHEP_KATEGORIE = "HA1_CHauptberufEhepKategorie";
		static final String NEBENBERUF1_EHEP_KATEGORIE = "HA1_CNebenberuf1EhepKategorie";
		static final String HAUPTBERUF = "HA1_CHauptberuf";
		static final String NEBENBERUF1 = "HA1_CNebenberuf1";
		static final String HAUPTBERUF_EHEP = "HA1_CHauptberufEhep";
		static final String NEBENBERUF1_EHEP = "HA1_CNebenberuf1Ehep";

		/**
		 * Keys are the occupation number strings, values are OccupationPair instances.
		 */
		private Map pairs;

		/**
		 * Instantiate occupation group - build components.
		 */
		OccupationGroup() {
			buildOccupations();
		}

		/**
		 * Build all components to display occupations.
		 */
		private void buildOccupations() {
			pairs = new HashMap();
			pairs.put(OCCUPATION_MAIN, new OccupationPair(HAUPTBERUF_KATEGORIE, HAUPTBERUF));
			pairs.put(OCCUPATION_SECOND, new OccupationPair(NEBENBERUF1_KATEGORIE, NEBENBERUF1));
			pairs.put(OCCUPATION_THIRD, new OccupationPair(HAUPTBERUF_EHEP_KATEGORIE, HAUPTBERUF_EHEP));
			pairs.put(OCCUPATION_FOURTH, new OccupationPair(NEBENBERUF1_EHEP_KATEGORIE, NEBENBERUF1_EHEP));
			// Two components per pair, eight in all, so every combo gets the same size; the
			// HashMap's iteration order does not matter for this.
			Component[] components = new Component[pairs.size() * 2];
			int counter = 0;
			for (Iterator it = pairs.values().iterator(); it.hasNext();) {
				OccupationPair pair = (OccupationPair)it.next();
				components[counter++] = pair.getCategoryBox();
				components[counter++] = pair.getDetailBox();
			}
			LayoutTools.makeSameSize(components);
		}

		/**
		 * Get occupation pair for a category.
		 * 
		 * @param category Category.
		 * @return Occupation pair.
		 */
		OccupationPair getPair(String category) {
			// Returns null for any key other than the four occupation numbers.
			return (OccupationPair)pairs.get(category);
		}

		/**
		 * Reset all occupations. Load their data.
		 */
		void resetOccupations() {
			// Each pair loads its category and detail from mdtSettings.
			for (Iterator it = pairs.values().iterator(); it.hasNext();) {
				OccupationPair pair = (OccupationPair)it.next();
				pair.loadSelection();
			}
		}

		/**
		 * Set status for spouse occupations.
		 * 
		 * @param enabled Set to <code>True</code> to enable all spouse occupations.
		 */
		void setOccupationsEnabled(boolean enabled) {
			// Only the spouse pairs ("3" and "4") are switched; disabling also clears their
			// selections, so saveData stores them empty.
			if(enabled) {
				getPair(OCCUPATION_THIRD).getCategoryBox().setEnabled(true);
				getPair(OCCUPATION_THIRD).getDetailBox().setEnabled(true);
				getPair(OCCUPATION_FOURTH).getCategoryBox().setEnabled(true);
				getPair(OCCUPATION_FOURTH).getDetailBox().setEnabled(true);
			} else {
				getPair(OCCUPATION_THIRD).getCategoryBox().setEnabled(false);
				getPair(OCCUPATION_THIRD).getCategoryBox().setSelectedValue(null);
				getPair(OCCUPATION_THIRD).getDetailBox().setEnabled(false);
				getPair(OCCUPATION_THIRD).getDetailBox().setSelectedValue(null);
				getPair(OCCUPATION_FOURTH).getCategoryBox().setEnabled(false);
				getPair(OCCUPATION_FOURTH).getCategoryBox().setSelectedValue(null);
				getPair(OCCUPATION_FOURTH).getDetailBox().setEnabled(false);
				getPair(OCCUPATION_FOURTH).getDetailBox().setSelectedValue(null);
			}
		}

		/**
		 * Save all occupations.
		 */
		void saveOccupations() {
			// Runs from saveData after the personal data has been copied.
			for (Iterator it = pairs.values().iterator(); it.hasNext();) {
				OccupationPair pair = (OccupationPair)it.next();
				pair.saveSelection();
			}
		}

	}

	/**
	 * Couples a category combo with a detail combo whose list depends on the selected category;
	 * selectedCode keeps the category code that saveSelection writes under categoryKey.
	 */
	class OccupationPair {

		private String categoryKey;
		private String detailKey;
		private ComboBox categoryBox;
		private ComboBox detailBox;
		/** Language independent selected category code. */
		private String selectedCode = "";

		/**
		 * Create a pair (category + detail) of occupation.
		 * 
		 * @param categoryKey Key to store category.
		 * @param detailKey Key to store detail.
		 */
		OccupationPair(String categoryKey, String detailKey) {
			this.categoryKey = categoryKey;
			this.detailKey = detailKey;
			initComponents();
		}

		/**
		 * Init all components for a category and a detail.
		 */
		private void initComponents() {
			// Every pair gets its own model over the shared "Berufskategorien" code list.
			categoryBox = new ComboBox(
					new CodeListModel(Application.getInstance().getCodeTables().getList("Berufskategorien")));
			detailBox = new ComboBox();
			categoryBox.setSorted(false);
			detailBox.setSorted(false);

			/*
			 * add item listener to category. This fills the detail combo with
			 * the occupations of the selected category.
			 */
			categoryBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					CodeItem item = (CodeItem)categoryBox.getSelectedItem();
					// A selected category loads its occupations into the detail combo; no
					// selection empties the list and the code.
					if (item != null) {
						detailBox.replaceModel(Start.getInstance().getOccupationsByCategory(item.getCode()));
						selectedCode = item.getCode();
					} else {
						detailBox.replaceModel(new ItemListModel());
						selectedCode = "";
					}
				}
			});
			// The detail combo also accepts free text that is not in its list; matchDetail maps
			// such text on save.
			detailBox.setRestrictedToList(false);
		}

		/**
		 * Get category combo.
		 * 
		 * @return Category combo.
		 */
		ComboBox getCategoryBox() {
			return categoryBox;
		}

		/**
		 * Get detail combo.
		 * 
		 * @return Detail combo.
		 */
		ComboBox getDetailBox() {
			return detailBox;
		}

		/**
		 * Load selection.
		 */
		void loadSelection() {
			// The stored code is compared with each category's code; on a match the combo is set
			// by the description, which fires the listener and loads the detail list.
			String category = mdtSettings.getString(this.categoryKey);
			CodeList categories = Application.getInstance().getCodeTables().getList("Berufskategorien");
			if(categories != null) {				
				for (int i = 0; i < categories.getSize(); i++) {
					CodeItem item = categories.get(i);
					if (item.getCode().equals(category)) {
						selectedCode = item.getCode();
						categoryBox.setSelectedValue(item.getDescription());
						break;
					}
				}
			}
			// The detail is set after the category so the list rebuilt by the category listener
			// does not replace it.
			detailBox.setSelectedValue(mdtSettings.getString(detailKey));
		}

		/**
		 * Save selection.
		 */
		void saveSelection() {
			// The category code is always written, the detail only if the user edited it.
			mdtSettings.setValue(categoryKey, selectedCode);
			if (detailBox.isDirty()) {
				String choice = matchDetail(detailBox.getValue().toString());
				mdtSettings.setValue(detailKey, choice);
			}
		}

		/**
		 * Test whether free text of detail matches selectable input.
		 * An exact match is preferred, else the first entry starting with the text is used.
		 * 
		 * @param detail Detail text typed by user.
		 * @return If we found a match, we will return a string for the matching
		 * detail. Else simply return detail.
		 */
		private String matchDetail(String detail) {
			// Blank or null text is returned unchanged.
			if (detail == null || detail.trim().length() == 0)
				return detail;
			// Without a selected category there is no list to match against, so the text stays as
			// typed.
			CodeItem item = (CodeItem)categoryBox.getSelectedItem();
			if (item == null)
				return detail;
			// The list is rebuilt from the current category rather than read from the combo.
			ItemListModel detailList = new ItemListModel(Start.getInstance().getOccupationsByCategory(item.getCode()).toArray());
			if (detailList != null) {
				// An exact match wins; only if none exists is the first entry starting with the
				// text used, for example typing "Tea" with an entry "Teacher" returns "Teacher".
				for (int i = 0; i < detailList.size(); i++){
					if (detailList.getElementAt(i).toString().equals(detail))
						// Good case: text found
						return detail;
				}
				for (int i = 0; i < detailList.size(); i++) {
					if (detailList.getElementAt(i).toString().startsWith(detail)) {
						return detailList.getElementAt(i).toString();
					}
				}
			}
			// text not found
			return detail;
		}

	}
}
