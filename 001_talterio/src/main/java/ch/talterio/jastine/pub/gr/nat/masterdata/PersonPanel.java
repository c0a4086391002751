package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.geo.MunicipalityRegistry;
import ch.talterio.geo.model.MunicipalityEntry;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.model.ItemComboModel;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.search.PersonSearch;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.swing.AhvDocument;
import ch.talterio.jfw.swing.AhvField;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.CodeComboBox;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.swing.DigitsDocument;
import ch.talterio.jfw.components.EmailField;
import ch.talterio.jfw.swing.GroupRadioButton;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.swing.MaxLengthDocument;
import ch.talterio.jfw.swing.RadioButton;
import ch.talterio.jfw.swing.RadioGroup;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This panel contains tax payer personal data.
 */
public class PersonPanel extends BasePanel {

	private MasterDataDialog dialog = null;
	private String lastRegNr = "";
	/** Civil status cached when loading the data. */
	private int civilStatus = -1;

	/** Name label. */
	private TextLabel lblName = null;

	/** Vorname label. */
	private TextLabel lblVorname = null;

	/** Street label. */
	private TextLabel lblStrasse = null;

	/** Additional address info label. */
	private TextLabel lblZusatz = null;

	/** Zip code and town label. */
	private TextLabel lblLandPlzOrt = null;

	/** Birthdate label. */
	private TextLabel lblGeburtsdatum = null;

	/** Marital status label. */
	private TextLabel lblZivilstand = null;

	/** Religion label. */
	private TextLabel lblKonfession = null;

	/** Occupation label. */
	private TextLabel lblBeruf = null;

	/** Employer label. */
	private TextLabel lblArbeitgeber = null;

	/** Occupation level label. */
	private TextLabel lblBeschaeftigungsgrad = null;

	/** Independent workers label. */
	private TextLabel lblSelbstaendig = null;

	/** Label of the field for the company name, independent form only. */
	private TextLabel lblInhaberTeilhaber = null;

	/** Label of the fields for the private and business phone numbers. */
	private TextLabel lblTelP = null;

	/** Label of the field for the email address. */
	private TextLabel lblEMail = null;

	/** Taxpayer's family name field. */
	private InputField txtName = null;

	/** Taxpayer's given name field. */
	private InputField txtVorname = null;

	/** Street field. */
	private InputField txtStrasse = null;

	/** Field for an additional part of the street address. */
	private InputField txtZusatz = null;

	/** Locality aware address panel. */
	private BasePanel panelLandPlz = null;

	/** Panel containing the birthdate field and the sex radio buttons. */
	private BasePanel panelGeschlecht = null;

	/** Birthdate field. */
	private DateField fieldGeburtsdatum = null;

	/** Group to accumulate male/female radio buttons */
	private ButtonGroup sexGroup = null;

	/** Button group for the independent yes/no radio buttons. */
	private RadioGroup radioGroup = null;

	/** Male radio button. */
	private RadioButton rbMaennlich = null;

	/** Female radio button. */
	private RadioButton rbWeiblich = null;

	/** Register number label. */
	private TextLabel lblRegisterNr = null;

	/** AHV number label. */
	private TextLabel lblAhvNummer = null;

	/** Panel containing register number field and hint text */
	private BasePanel panelRegisterNr = null;

	/** AHV number panel */
	private BasePanel panelAhv = null;

	/** Register number field. */
	private RegisterNrField txtRegisterNr = null;

	/** AHV number. */
	private AhvField txtAhv = null;

	/** Hint for register number entry */
	private TextLabel lblRegisterNrHint = null;

	/** Hint for AHV number entry */
	private TextLabel lblAhvHint = null;

	/** Panel containing civil status field and its hint label */
	private BasePanel panelZivilstand = null;

	/** Taxpayer's civil status combo. */
	private CodeComboBox cmbZivilstand = null;

	/** Multifunctional field for civil status hints */
	private TextLabel lblZivilstandHint = null;

	/** Panel containing religion field and its hint label */
	private BasePanel panelKonfession = null;

	/** Taxpayer's religion combo. */
	private CodeComboBox cmbKonfession = null;

	/** Multifunctional field for religion hints */
	private TextLabel lblKonfessionHint = null;

	/** Taxpayer's occupation field. */
	private InputField txtBeruf = null;

	/** Taxpayer's employer field. */
	private InputField txtArbeitgeber = null;

	/** Panel containing occupation level field and the unit label ("%"). */
	private BasePanel panelBeschgrad = null;

	/** Taxpayer's occupation level field. */
	private InputField txtBeschgrad = null;

	/** Label showing "%" unit. */
	private TextLabel lblPercent = null;

	/** Panel containing radio buttons for independence yes/no. */
	private BasePanel panelSelbstaendig = null;

	/** Yes button to mark independent workers. */
	private GroupRadioButton rbJa = null;

	/** No button to mark employees. */
	private GroupRadioButton rbNein = null;

	/**	Field to enter the independent worker's company name. */
	private InputField txtInhaber = null;

	/** Panel containing the private telephone field and the business telephone field. */
	private BasePanel panelTel = null;

	/**	Worker's private tel number field. */
	private InputField txtTelP = null;

	/** Worker's business tel number field. */
	private InputField txtTelG = null;

	/** Worker's email address field. */
	private InputField txtEmail = null;

	/** Country, ZIP code and locality panel. */
	private ZipCityPanel addressPanel = null;

	/** Info button. */
	private ActionButton infoButton = null;

	/** Accessor to static elements in the work file. */
	private StaticElementAccessor accessor = null;

	/** True while a register number commit is in progress. */
	private boolean updating = false;


	/**
	 * Constructs a person data panel which provides all necessary GUI components
	 * to enter a tax payer's person data. The panel works on the static elements
	 * of the work file. The panel title is the translation for 'tax payer'.
	 * 
	 * @param dialog the dialog this panel lives in.
	 */
	public PersonPanel( MasterDataDialog dialog ) {
		super();

		this.dialog = dialog;

		accessor = new StaticElementAccessor( AppContext.getInstance().getContext() );

		initLayout();
		setFieldLimits();
	}

	
	/**
	 * Initialize layout of this panel.
	 */
	private void initLayout() {

		setLayout( new GridBagLayout() );
		setOpaque( false );

		setBorder( BorderFactory.createTitledBorder( null, Translator.getInstance().getString( "_TitleSteuerpflichtiger" ), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null ) );

		GridBagConstraints consInfoButton = new GridBagConstraints();
		consInfoButton.gridx = 2;
		consInfoButton.gridy = 1;
		consInfoButton.insets = new Insets( 2, 2, 2, 2 );
		consInfoButton.anchor = GridBagConstraints.WEST;

		add( getInfoButton(), consInfoButton );

		GridBagConstraints consNameLabel = new GridBagConstraints();
		consNameLabel.gridx = 0;
		consNameLabel.gridy = 1;
		consNameLabel.insets = new Insets( 2, 2, 2, 2 );
		consNameLabel.anchor = GridBagConstraints.WEST;

		GridBagConstraints consName = new GridBagConstraints();
		consName.gridx = 1;
		consName.gridy = 1;
		consName.insets = new Insets( 2, 2, 2, 2 );
		consName.anchor = GridBagConstraints.WEST;

		lblName = new TextLabel( "_LblNameObli" );
		SizeUtil.setCharWidth( lblName, 16 );

		add( lblName, consNameLabel );
		add( getNameField(), consName );

		GridBagConstraints consGivenNameLabel = new GridBagConstraints();
		consGivenNameLabel.gridx = 0;
		consGivenNameLabel.gridy = 2;
		consGivenNameLabel.insets = new Insets( 2, 2, 2, 2 );
		consGivenNameLabel.anchor = GridBagConstraints.WEST;

		GridBagConstraints consGivenName = new GridBagConstraints();
		consGivenName.gridx = 1;
		consGivenName.gridy = 2;
		consGivenName.insets = new Insets( 2, 2, 2, 2 );
		consGivenName.anchor = GridBagConstraints.WEST;

		lblVorname = new TextLabel( "_LblVornameObli" );
		SizeUtil.setCharWidth( lblVorname, 16 );

		add( lblVorname, consGivenNameLabel );
		add( getVornameField(), consGivenName );

		GridBagConstraints consStreetLabel = new GridBagConstraints();
		consStreetLabel.gridx = 0;
		consStreetLabel.gridy = 3;
		consStreetLabel.anchor = GridBagConstraints.WEST;
		consStreetLabel.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consStreet = new GridBagConstraints();
		consStreet.gridx = 1;
		consStreet.gridy = 3;
		consStreet.insets = new Insets( 2, 2, 2, 2 );
		consStreet.anchor = GridBagConstraints.WEST;

		lblStrasse = new TextLabel( "_Strasse" );
		SizeUtil.setCharWidth( lblStrasse, 16 );

		add( lblStrasse, consStreetLabel );
		add( getStrasseField(), consStreet );

		GridBagConstraints consZusatzLabel = new GridBagConstraints();
		consZusatzLabel.gridx = 0;
		consZusatzLabel.gridy = 4;
		consZusatzLabel.anchor = GridBagConstraints.WEST;
		consZusatzLabel.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consZusatz = new GridBagConstraints();
		consZusatz.gridx = 1;
		consZusatz.gridy = 4;
		consZusatz.insets = new Insets( 2, 2, 2, 2 );
		consZusatz.anchor = GridBagConstraints.WEST;

		lblZusatz = new TextLabel( "_Zusatz" );
		SizeUtil.setCharWidth( lblZusatz, 16 );

		add( lblZusatz, consZusatzLabel );
		add( getZusatzField(), consZusatz );

		// Country, ZIP code and locality group.
		GridBagConstraints consLandPlzLabel = new GridBagConstraints();
		consLandPlzLabel.gridx = 0;
		consLandPlzLabel.gridy = 5;
		consLandPlzLabel.anchor = GridBagConstraints.WEST;
		consLandPlzLabel.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consLandPlz = new GridBagConstraints();
		consLandPlz.gridx = 1;
		consLandPlz.gridy = 5;
		consLandPlz.gridwidth = 2;
		consLandPlz.anchor = GridBagConstraints.WEST;
		consLandPlz.insets = new Insets( 0, -2, 0, 0 );
		
		lblLandPlzOrt = new TextLabel( "_LblLandPlzOrtObli" );
		SizeUtil.setCharWidth( lblLandPlzOrt, 17 );

		add( lblLandPlzOrt, consLandPlzLabel );
		add( getLandPlzPanel(), consLandPlz );

		// Date of birth and sex group
		GridBagConstraints consLblBirthdate = new GridBagConstraints();
		consLblBirthdate.gridx = 0;
		consLblBirthdate.gridy = 6;
		consLblBirthdate.insets = new Insets( 2, 2, 2, 2 );
		consLblBirthdate.anchor = GridBagConstraints.WEST;

		GridBagConstraints consBirthdatePanel = new GridBagConstraints();
		consBirthdatePanel.gridx = 1;
		consBirthdatePanel.gridy = 6;
		consBirthdatePanel.anchor = GridBagConstraints.WEST;

		lblGeburtsdatum = new TextLabel( "_LblGeburtsdatumObli" );
		SizeUtil.setCharWidth( lblGeburtsdatum, 16 );

		add( lblGeburtsdatum, consLblBirthdate );
		add( getGeburtsdatumPanel(), consBirthdatePanel );

		// Registernumber group
		GridBagConstraints consRegisterLabel = new GridBagConstraints();
		consRegisterLabel.gridx = 0;
		consRegisterLabel.gridy = 7;
		consRegisterLabel.anchor = GridBagConstraints.WEST;
		consRegisterLabel.insets = new Insets( 2, 2, 2, 2 );
		consRegisterLabel.fill = GridBagConstraints.NONE;

		GridBagConstraints consRegisterPanel = new GridBagConstraints();
		consRegisterPanel.gridx = 1;
		consRegisterPanel.gridy = 7;
		consRegisterPanel.anchor = GridBagConstraints.WEST;

		lblRegisterNr = new TextLabel( "_LblRegisterNrObli" );
		SizeUtil.setCharWidth( lblRegisterNr, 16 );

		add( lblRegisterNr, consRegisterLabel );
		add( getRegisterNrPanel(), consRegisterPanel );

		// AHV number
		GridBagConstraints consAhvLabel = new GridBagConstraints();
		consAhvLabel.gridx = 0;
		consAhvLabel.gridy = 8;
		consAhvLabel.anchor = GridBagConstraints.WEST;
		consAhvLabel.insets = new Insets( 2, 2, 2, 2 );
		consAhvLabel.fill = GridBagConstraints.NONE;

		GridBagConstraints consAhvPanel = new GridBagConstraints();
		consAhvPanel.gridx = 1;
		consAhvPanel.gridy = 8;
		consAhvPanel.anchor = GridBagConstraints.WEST;

		lblAhvNummer = new TextLabel( "_LblAHVNummer" );
		SizeUtil.setCharWidth( lblAhvNummer, 16 );

		add( lblAhvNummer, consAhvLabel );
		add( getAhvPanel(), consAhvPanel );

		// Civil status
		GridBagConstraints consZivilstandLabel = new GridBagConstraints();
		consZivilstandLabel.gridx = 0;
		consZivilstandLabel.gridy = 9;
		consZivilstandLabel.anchor = GridBagConstraints.WEST;
		consZivilstandLabel.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consZivilstandPanel = new GridBagConstraints();
		consZivilstandPanel.gridx = 1;
		consZivilstandPanel.gridy = 9;
		consZivilstandPanel.anchor = GridBagConstraints.WEST;

		lblZivilstand = new TextLabel( "_LblZivilstandObli" );
		SizeUtil.setCharWidth( lblZivilstand, 16 );

		add( lblZivilstand, consZivilstandLabel );
		add( getZivilstandPanel(), consZivilstandPanel );

		// Religion confession
		GridBagConstraints consKonfessionLabel = new GridBagConstraints();
		consKonfessionLabel.gridx = 0;
		consKonfessionLabel.gridy = 10;
		consKonfessionLabel.anchor = GridBagConstraints.WEST;
		consKonfessionLabel.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consKonfessionPanel = new GridBagConstraints();
		consKonfessionPanel.gridx = 1;
		consKonfessionPanel.gridy = 10;
		consKonfessionPanel.anchor = GridBagConstraints.WEST;

		lblKonfession = new TextLabel( "_LblKonfessionObli" );
		SizeUtil.setCharWidth( lblKonfession, 16 );

		add( lblKonfession, consKonfessionLabel );
		add( getKonfessionPanel(), consKonfessionPanel );

		// Occupation field
		GridBagConstraints consBerufLabel = new GridBagConstraints();
		consBerufLabel.gridx = 0;
		consBerufLabel.gridy = 11;
		consBerufLabel.anchor = GridBagConstraints.WEST;
		consBerufLabel.insets = new Insets( 2, 2, 2, 2 );
		consBerufLabel.fill = GridBagConstraints.NONE;

		GridBagConstraints consBeruf = new GridBagConstraints();
		consBeruf.gridx = 1;
		consBeruf.fill = GridBagConstraints.HORIZONTAL;
		consBeruf.gridy = 11;
		consBeruf.anchor = GridBagConstraints.WEST;
		consBeruf.insets = new Insets( 2, 2, 2, 2 );

		lblBeruf = new TextLabel( "_Beruf" );
		SizeUtil.setCharWidth( lblBeruf, 16 );

		add( lblBeruf, consBerufLabel );
		add( getBerufField(), consBeruf);
		
		// Employer field
		GridBagConstraints consArbeitgeberLabel = new GridBagConstraints();
		consArbeitgeberLabel.gridx = 0;
		consArbeitgeberLabel.gridy = 12;
		consArbeitgeberLabel.anchor = GridBagConstraints.WEST;
		consArbeitgeberLabel.insets = new Insets( 2, 2, 2, 2 );
		consArbeitgeberLabel.fill = GridBagConstraints.NONE;

		GridBagConstraints consArbeitgeber = new GridBagConstraints();
		consArbeitgeber.fill = GridBagConstraints.HORIZONTAL;
		consArbeitgeber.gridx = 1;
		consArbeitgeber.gridy = 12;
		consArbeitgeber.anchor = GridBagConstraints.WEST;
		consArbeitgeber.insets = new Insets( 2, 2, 2, 2 );

		lblArbeitgeber = new TextLabel( "_Arbeitgeber" );
		SizeUtil.setCharWidth( lblArbeitgeber, 16 );

		add( lblArbeitgeber, consArbeitgeberLabel );
		add( getArbeitgeberField(), consArbeitgeber );
		
		// Occupation degree panel
		GridBagConstraints consLblBeschGrad = new GridBagConstraints();
		consLblBeschGrad.gridx = 0;
		consLblBeschGrad.gridy = 13;
		consLblBeschGrad.anchor = GridBagConstraints.WEST;
		consLblBeschGrad.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consBeschGrad = new GridBagConstraints();
		consBeschGrad.gridx = 1;
		consBeschGrad.gridy = 13;
		consBeschGrad.anchor = GridBagConstraints.WEST;

		lblBeschaeftigungsgrad = new TextLabel( "_LblBeschaeftigungsgrad" );
		SizeUtil.setCharWidth( lblBeschaeftigungsgrad, 16 );

		add( lblBeschaeftigungsgrad, consLblBeschGrad );
		add( getBeschgradPanel(), consBeschGrad );

		// Independent/Employee group radio button group
		GridBagConstraints consLblSelbst = new GridBagConstraints();
		consLblSelbst.gridx = 0;
		consLblSelbst.gridy = 14;
		consLblSelbst.anchor = GridBagConstraints.WEST;
		consLblSelbst.insets = new Insets( 2, 2, 2, 2 );
		consLblSelbst.fill = GridBagConstraints.NONE;

		GridBagConstraints consSelbst = new GridBagConstraints();
		consSelbst.gridx = 1;
		consSelbst.gridy = 14;
		consSelbst.anchor = GridBagConstraints.WEST;

		lblSelbstaendig = new TextLabel( "_SelbstaendigObli" );
		SizeUtil.setCharWidth( lblSelbstaendig, 16 );

		add( lblSelbstaendig, consLblSelbst );
		add( getSelbstPanel(), consSelbst );

		// Independent worker company name
		GridBagConstraints consLblInhaber = new GridBagConstraints();
		consLblInhaber.gridx = 0;
		consLblInhaber.gridy = 15;
		consLblInhaber.anchor = GridBagConstraints.WEST;
		consLblInhaber.insets = new Insets( 2, 2, 2, 2 );
		consLblInhaber.fill = GridBagConstraints.NONE;

		GridBagConstraints consInhaber = new GridBagConstraints();
		consInhaber.gridx = 1;
		consInhaber.fill = GridBagConstraints.HORIZONTAL;
		consInhaber.gridy = 15;
		consInhaber.anchor = GridBagConstraints.WEST;
		consInhaber.insets = new Insets( 2, 2, 2, 2 );

		lblInhaberTeilhaber = new TextLabel( "_LblInhaberTeilhaber" );

		add( lblInhaberTeilhaber, consLblInhaber );
		add( getInhaberField(), consInhaber );

		// Private and business phone number group
		GridBagConstraints consLblTelP = new GridBagConstraints();
		consLblTelP.gridx = 0;
		consLblTelP.gridy = 16;
		consLblTelP.anchor = GridBagConstraints.WEST;
		consLblTelP.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consTelGroup = new GridBagConstraints();
		consTelGroup.gridx = 1;
		consTelGroup.gridy = 16;
		consTelGroup.anchor = GridBagConstraints.WEST;

		lblTelP = new TextLabel( "_LblTelPG" );
		SizeUtil.setCharWidth( lblTelP, 16 );

		add( lblTelP, consLblTelP );
		add( getTelPanel(), consTelGroup );

		// Email field
		GridBagConstraints consLblEMail = new GridBagConstraints();
		consLblEMail.gridx = 0;
		consLblEMail.gridy = 17;
		consLblEMail.anchor = GridBagConstraints.WEST;
		consLblEMail.insets = new Insets( 2, 2, 2, 2 );

		GridBagConstraints consEMail = new GridBagConstraints();
		consEMail.gridx = 1;
		consEMail.fill = GridBagConstraints.HORIZONTAL;
		consEMail.gridy = 17;
		consEMail.anchor = GridBagConstraints.WEST;
		consEMail.insets = new Insets( 2, 2, 2, 2 );

		lblEMail = new TextLabel( "_LblEMail" );
		SizeUtil.setCharWidth( lblEMail, 16 );

		add( lblEMail, consLblEMail );
		add( getEmailField(), consEMail );
	}


	/**
	 * Makes some settings concerning the number of characters in the fields.
	 */
	private void setFieldLimits() {
		// Entry fields
		SizeUtil.setCharWidth( getNameField(), 40 );
		SizeUtil.setCharWidth( getVornameField(), 40 );
		SizeUtil.setCharWidth( getStrasseField(), 40 );
		SizeUtil.setCharWidth( getZusatzField(), 40 );
		SizeUtil.setCharWidth( getGeburtsdatumField(), 15 );
		SizeUtil.setCharWidth( getRegisterNrField(), 22 );
		SizeUtil.setCharWidth( getAhvField(), 22 );
		SizeUtil.setCharWidth( getZivilstandCombo(), 25 );
		SizeUtil.setCharWidth( getKonfessionCombo(), 25 );
		SizeUtil.setCharWidth( getBerufField(), 40 );
		SizeUtil.setCharWidth( getArbeitgeberField(), 40 );
		SizeUtil.setCharWidth( getBeschgradField(), 3 );
		SizeUtil.setCharWidth( getInhaberField(), 40 );
		SizeUtil.setCharWidth( getTelPField(), 19 );
		SizeUtil.setCharWidth( getTelGField(), 19 );
		SizeUtil.setCharWidth( getEmailField(), 40 );
	}


	/**
	 * Commits register number entered into the corresponding text field.
	 * The method also handles updating of dependent fields as well as evaluating the register
	 * number entered for duplicates etc.
	 */
	public void commitRegisterNr() {

		// The flag stops a nested call while a commit is running, e.g. when the warning dialog
		// moves focus and the field's focus listener fires again. It is reset after the block, so
		// each outer call ends with updating false.
		if (!updating) {
			updating = true;
			String currentNr = getRegisterNrField().getText().trim();
			if (!"".equals( currentNr )) {
				// The text before the first "-" is the municipality part and the rest is the
				// number within it, e.g. "261-4711" gives "261" and "4711"; input without a "-"
				// is taken whole for both.
				updateLocalityFromRegNr(currentNr.split( "-" )[0]);
				if( ! isRegisterNrFree( currentNr.substring( currentNr.indexOf( "-" ) + 1 ) ) )
					MessageUtil.showOptionMessage( getOwner(), "_ProgramName", "_WarningAenderungRegisterNr", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION );
				// lastRegNr is set only after the locality update and the duplicate check, because
				// both compare the new number against the previous one.
				lastRegNr = getRegisterNrField().getText().trim();
			} else {
				// An empty number resets the partner's municipality and locality to -1 so no stale
				// place stays from the earlier number.
				lastRegNr = "";
				// Update address components if needed
				getOwner().getPartnerPanel().getLocalityPanel().setMunicipalityNumber( -1 );
				getOwner().getPartnerPanel().getLocalityPanel().setLocalityId( -1 );
				getOwner().getPartnerPanel().getLocalityPanel().updateMunicipality();
				getOwner().getPartnerPanel().getLocalityPanel().updateLocality();
			}
		}
		
		// This reset also runs when the call was skipped as nested, so the outer call's flag is
		// cleared too.
		updating = false;
	}


	/**
	 * Discovers whether the given register number is already used for another data record.
	 * @param newReg the new register number to be set as string.
	 * @return <code>true</code> if no other record uses the register number passed in,
	 *         <code>false</code> otherwise.
	 */
	private boolean isRegisterNrFree( String newReg ) {
		boolean free = true;

		// The search runs only when the number part differs from the one last committed, so
		// re-committing an unchanged number never warns. A null lastRegNr, set by clearRegisterNr,
		// forces the search.
		if( lastRegNr == null ||
				! newReg.equals( lastRegNr.substring( lastRegNr.indexOf( "-" ) + 1 ) ) ) {

			String dataDir = Start.getDataDir();
			String sName = getNameField().getText().trim();
			DateValue date = PathUtil.toDateValue(getGeburtsdatumField().getDate());
			// The search takes sex as 1 for male and 5 for female, unlike the 0 and 1 stored in
			// MDT_BSex.
			int iSex = 1;
			if( getWeiblichRadio().isSelected() )
				iSex = 5;
			PersonSearch person = new PersonSearch( dataDir, newReg, sName, date, iSex, false );

			// Any hit counts as taken; the search gets name, birthdate and sex, but the result is
			// not compared with the current record here.
			if( person.findFirst() != null ) free = false;
		}

		return free;
	}


	/**
	 * Deletes the register number.
	 */
	public void clearRegisterNr() {
		getRegisterNrField().setText( "" );
		// Null rather than "" marks a cleared number, so the next duplicate check always searches.
		lastRegNr = null;

		// Update address components if needed
		getOwner().getPartnerPanel().getLocalityPanel().setMunicipalityNumber( -1 );
		getOwner().getPartnerPanel().getLocalityPanel().setLocalityId( -1 );
		getOwner().getPartnerPanel().getLocalityPanel().updateMunicipality();
		getOwner().getPartnerPanel().getLocalityPanel().updateLocality();
	}


	/**
	 * Tries to discover a new locality named by a register number, updating corresponding address panels
	 * if the locality changes or no previous number was there. Also determines whether the locality changes.
	 * @param newRegNr the municipality part of the register number.
	 * @return <code>true</code> if the locality differs from the one of the previous number, 
	 * <code>false</code> otherwise.
	 */
	private boolean updateLocalityFromRegNr( String newRegNr ) {

		boolean updated = false;
		boolean refresh = false;    // Refresh needed
		// Both null and "" mean no previous number, so the locality is always refreshed; updated
		// stays false since nothing is compared.
		if( lastRegNr == null || "".equals( lastRegNr ) ) {
			refresh = true;    // Refresh needed (first call after a clearRegisterNr())
		} else {
			// Only the municipality part is compared; a changed number within the same
			// municipality leaves the partner locality untouched.
			if( ! newRegNr.equals( lastRegNr.split( "-" )[0] ) ) {
				refresh = true; // Refresh. Locality changed
				updated = true;
			} else updated = false;
		}

		// Try to find and set new code and suffix in address panels
		if( refresh ) {
			// A municipality part that is empty or not all digits (e.g. its digits deleted) names no
			// municipality, as after clearRegisterNr().
			int number = newRegNr.matches( "\\d{1,9}" ) ? Integer.parseInt( newRegNr ) : -1;
			getOwner().getPartnerPanel().getLocalityPanel().setMunicipalityNumber( number );
			getOwner().getPartnerPanel().getLocalityPanel().updateMunicipality();

			// If no municipality matches, the locality id stays 0.
			int place = 0;
			ItemListModel mun = MunicipalityRegistry.getMunicipalities();
			MunicipalityEntry muni = null;
			// The loop does not stop at the first match, so when several entries share the number
			// the last one's locality id wins.
			for( int i = 0; i < mun.getSize(); i++ ) {
				muni = (MunicipalityEntry) ((ListItem) mun.getElementAt( i )).getValue();
				if( muni.getNumber() == number ) {
					place = muni.getLocalityId();
				}
			}

			getOwner().getPartnerPanel().getLocalityPanel().setLocalityId( place );
			getOwner().getPartnerPanel().getLocalityPanel().updateLocality();
		}

		return updated;
	}


	/**
	 * Loads currently specified data from the work file into the corresponding
	 * GUI elements.
	 */
	public void loadData() {
		// Save register number before loading
		lastRegNr = accessor.getString( "MDT_CRegNr" );

		getNameField().setValue( accessor.getString( "MDT_CName" ) );
		getVornameField().setValue( accessor.getString( "MDT_CVorname" ) );
		getStrasseField().setValue( accessor.getString( "MDT_CStrasse" ) );
		getZusatzField().setValue( accessor.getString( "MDT_CZusatz" ) );
		getGeburtsdatumField().setDate( PathUtil.fromDateValue(accessor.getDate( "MDT_DGeburtsdatum" )));

		// Sex of taxpayer
		if( accessor.getInt( "MDT_BSex" ) == 0 ) getMaennlichRadio().setChecked( true );
		else getWeiblichRadio().setChecked( true );

		getRegisterNrField().setValue( accessor.getString( "MDT_CRegNr" ) );

        getZivilstandCombo().setSelectedKey( accessor.getInt( "MDT_NZivilstandEx" ) );
        // The civil status is cached from the combo after selection, so a stored key the combo
        // cannot select yields the combo's own key rather than the stored one.
        setCivilStatus( getZivilstandCombo().getSelectedKey() );

        getKonfessionCombo().setSelectedKey( accessor.getInt( "MDT_NKonfession" ) );

		getBerufField().setValue( accessor.getString( "MDT_CBeruf" ) );
		getArbeitgeberField().setValue( accessor.getString( "MDT_CArbeitgeber" ) );
		// A stored occupation level is always shown as a number, so an unset value appears as
		// whatever getInt returns for it rather than an empty field.
		getBeschgradField().setValue( String.valueOf( accessor.getInt( "MDT_NBeschGrad" ) ) );
		// Ja and Nein are kept as two separate flags, each 1 when set; both are loaded so either
		// can be restored independently.
		getJaRadio().setState( accessor.getInt( "MDT_BSelbstJa" ) == 1 ? true : false );
		getNeinRadio().setState( accessor.getInt( "MDT_BSelbstNein" ) == 1 ? true : false );
		getInhaberField().setValue( accessor.getString( "MDT_CInhaber" ) );
		getTelPField().setValue( accessor.getString( "MDT_CTelP" ) );
		getTelGField().setValue( accessor.getString( "MDT_CTelG" ) );
		getEmailField().setValue( accessor.getString( "MDT_CEmail" ) );

		getAhvField().setValue( accessor.getString( "MDT_CNewAHVNrMann" ) );

		// The address panel loads its own part of the work file after the person fields.
		getAddressPanel().loadAddress();

	}


	/**
	 * Saves the life data and updated address lines into the work file.
	 */
	public void saveData() {

		accessor.put( "MDT_CName", getNameField().getText() );
		accessor.put( "MDT_CVorname", getVornameField().getText() );
		accessor.put( "MDT_CStrasse", getStrasseField().getText() );
		accessor.put( "MDT_CZusatz", getZusatzField().getText() );
		accessor.put( "MDT_DGeburtsdatum", PathUtil.toDateValue(getGeburtsdatumField().getDate()));

		// Store female/male radio choice
		if( getMaennlichRadio().isSelected() ) accessor.put( "MDT_BSex", new Double( 0.0 ) );
		else accessor.put( "MDT_BSex", new Double( 1.0 ) );

		accessor.put( "MDT_CRegNr", getRegisterNrField().getText() );

		accessor.put( "MDT_NZivilstandEx", new Double( getZivilstandCombo().getSelectedKey() ) );
		accessor.put( "MDT_CZivilstand", getZivilstandCombo().getSelectedValue() );

		accessor.put( "MDT_NKonfession", new Double( getKonfessionCombo().getSelectedKey() ) );
		
		accessor.put( "MDT_CBeruf", getBerufField().getText() );
		accessor.put( "MDT_CArbeitgeber", getArbeitgeberField().getText() );

		// An empty occupation level is stored as null instead of 0; non-empty text is parsed by
		// Double, which throws on text that is not a number.
		if( ! "".equals( getBeschgradField().getText().trim() ) )
			accessor.put( "MDT_NBeschGrad", new Double( getBeschgradField().getText() ) );
		else accessor.put( "MDT_NBeschGrad", null );

		if( getJaRadio().isSelected() ) accessor.put( "MDT_BSelbstJa", new Double( 1 ) );
		else accessor.put( "MDT_BSelbstJa", new Double( 0 ) );

		if( getNeinRadio().isSelected() ) accessor.put( "MDT_BSelbstNein", new Double( 1 ) );
		else accessor.put( "MDT_BSelbstNein", new Double( 0 ) );

		accessor.put( "MDT_CInhaber", getInhaberField().getText() );

		accessor.put( "MDT_CTelP", getTelPField().getText() );
		accessor.put( "MDT_CTelG", getTelGField().getText() );
		accessor.put( "MDT_CEmail", getEmailField().getText() );

		accessor.put( "MDT_CNewAHVNrMann", getAhvField().getText() );

		// The address panel is saved before the address lines are built, since the lines read its
		// ZIP code and locality.
		getAddressPanel().saveAddress();
		// The derived address lines are written after all single fields so they reflect the values
		// just saved.
		buildAddressLines();
	}


	/**
	 * Selects the needed GUI elements (person data and adress) for creating the corresponding
	 * address line elements.
	 */
	private void buildAddressLines() {
		// Initialize the string buffer to build up address line parts.
		StringBuffer buffer = new StringBuffer();

		// Find the optimum address usage, two separate addresses if needed.
		String[] addr1 = new String[3];
		int addrIndex = 0;
		// A non-empty first line of the representative address switches to the two-address form:
		// the taxpayer names go to the subject lines and the representative to the address lines.
		if( ! "".equals( getOwner().getRepresentativePage().getAddressFields().getLine1Field().getText().trim() ) ) {
			if( ! "".equals( getVornameField().getText().trim() ) ||
					! "".equals( getNameField().getText().trim() ) ) {
				addr1[addrIndex] = buffer.append( getVornameField().getText().trim() ).
						append( " " ).append( getNameField().getText().trim() ).toString();
				addrIndex++;
			}
			buffer.setLength( 0 );
			if( ! "".equals( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ) ||
					! "".equals( getOwner().getPartnerPanel().getLastNameField().getText().trim() ) ) {
				addr1[addrIndex] = buffer.append( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ).
						append( " " ).append( getOwner().getPartnerPanel().getLastNameField().getText().trim() ).toString();
				addrIndex++;
			}
			buffer.setLength( 0 );
			// The ZIP and locality line does not advance addrIndex, so it overwrites nothing only
			// because it is the last entry. With both names given it lands in the third slot.
			if( ! "".equals( getAddressPanel().getPlz().trim() ) ||
					! "".equals( getAddressPanel().getOrt().trim() ) ) {
				addr1[addrIndex] = buffer.append( getAddressPanel().getPlz().trim() ).
						append( " " ).append( getAddressPanel().getOrt().trim() ).toString();
			}

			// addr1 always has length 3, so this loop never runs; unset slots stay null and are
			// written as null.
			for( int j = addr1.length; j < 3; j++ ) {
				addr1[j] = "";
			}
			// Slot i goes to key number i+1, e.g. addr1[0] to MDT_CBetreff1.
			for( int i = 0; i < addr1.length; i++ ) {
				if( i == 0 ) accessor.put( "MDT_CBetreff1", addr1[i] );
				if( i == 1 ) accessor.put( "MDT_CBetreff2", addr1[i] );
				if( i == 2 ) accessor.put( "MDT_CBetreff3", addr1[i] );
			}

			String[] addr2 = new String[5];
			addrIndex = 0;
			if( ! "".equals( getOwner().getRepresentativePage().getAddressFields().getLine1Field().getText().trim() ) )
			{
				addr2[addrIndex] = getOwner().getRepresentativePage().getAddressFields().getLine1Field().getText().trim();
				addrIndex++;
			}
			if( ! "".equals( getOwner().getRepresentativePage().getAddressFields().getLine2Field().getText().trim() ) ) {
				addr2[addrIndex] = getOwner().getRepresentativePage().getAddressFields().getLine2Field().getText().trim();
				addrIndex++;
			}
			if( ! "".equals( getOwner().getRepresentativePage().getAddressFields().getLine3Field().getText().trim() ) ) {
				addr2[addrIndex] = getOwner().getRepresentativePage().getAddressFields().getLine3Field().getText().trim();
				addrIndex++;
			}
			// The variable holds the representative's ZIP code and city, not a phone number. With
			// both empty the joined text is " ", which trims to empty and is skipped.
			String sTelefon = getOwner().getRepresentativePage().getAddressFields().getZip();
			sTelefon = sTelefon + " " + getOwner().getRepresentativePage().getAddressFields().getCity();
			if( ! "".equals( sTelefon.trim() ) ) {
				addr2[addrIndex] = sTelefon.trim();
			}

			for( int j = addr2.length; j < 5; j++ ) {
				addr2[j] = "";
			}
			for( int i = 0; i < addr2.length; i++ ) {
				if( i == 0 ) accessor.put( "MDT_CAdresse1", addr2[i] );
				if( i == 1 ) accessor.put( "MDT_CAdresse2", addr2[i] );
				if( i == 2 ) accessor.put( "MDT_CAdresse3", addr2[i] );
				if( i == 3 ) accessor.put( "MDT_CAdresse4", addr2[i] );
				if( i == 4 ) accessor.put( "MDT_CAdresse5", addr2[i] );
			}
		} else {
			// Without a representative the subject lines are cleared so no old values remain from
			// an earlier save.
			accessor.put( "MDT_CBetreff1", "" );
			accessor.put( "MDT_CBetreff2", "" );
			accessor.put( "MDT_CBetreff3", "" );
			buffer.setLength( 0 );
			// Determine first address (only one line!)
			String[] addr = new String[5];
			addrIndex = 0;
			if( ! "".equals( getVornameField().getText().trim() ) ||
					! "".equals( getNameField().getText().trim() ) ) {
				addr[addrIndex] = buffer.append( getVornameField().getText().trim() ).append( " " ).
						append( getNameField().getText().trim() ).toString();
				addrIndex++;
			}
			buffer.setLength( 0 );
			
			// The partner name joins the taxpayer address only when the partner has no separate
			// address.
			if (!getOwner().getPartnerPanel().getSeparateAddressCheckBox().isSelected())
			{
				if( ! "".equals( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ) ||
						! "".equals( getOwner().getPartnerPanel().getLastNameField().getText().trim() ) ) {
					addr[addrIndex] = buffer.append( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ).append( " " ).
							append( getOwner().getPartnerPanel().getLastNameField().getText().trim() ).toString();
					addrIndex++;
				}
			}
			if( ! "".equals( getStrasseField().getText().trim() ) ) {
				addr[addrIndex] = getStrasseField().getText().trim();
				addrIndex++;
			}
			if( ! "".equals( getZusatzField().getText().trim() ) ) {
				addr[addrIndex] = getZusatzField().getText().trim();
				addrIndex++;
			}
			buffer.setLength( 0 );
			// The locality line is added only when a locality name exists, in the form country-ZIP
			// locality, e.g. "CH-7000 Chur" from country "CH", ZIP "7000" and locality "Chur".
			if( ! "".equals( getAddressPanel().getOrt().trim() ) ) {
				addr[addrIndex] = buffer.append( getAddressPanel().getCountryCombo().getSelectedValue().toString().trim() ).
						append( "-" ).append( getAddressPanel().getPlz().trim() ).
						append( " " ).append( getAddressPanel().getOrt().trim() ).toString();
			}

			// addr always has length 5, so this loop never runs; slots past the last entry stay
			// null.
			for( int j = addr.length; j < 5; j++ ) {
				addr[j] = "";
			}
			for( int i = 0; i < addr.length; i++ ) {
				if( i == 0 ) accessor.put( "MDT_CAdresse1", addr[i] );
				if( i == 1 ) accessor.put( "MDT_CAdresse2", addr[i] );
				if( i == 2 ) accessor.put( "MDT_CAdresse3", addr[i] );
				if( i == 3 ) accessor.put( "MDT_CAdresse4", addr[i] );
				if( i == 4 ) accessor.put( "MDT_CAdresse5", addr[i] );
			}
		}

		// For a pair the combined name line holds both persons separated by " / "; otherwise the
		// partner name line is cleared.
		if( dialog.isSpecialKind() ) {// True = pair
			String personName = 
					getVornameField().getText().trim() + " " +
					getNameField().getText().trim() + " / " + 
					getOwner().getPartnerPanel().getFirstNameField().getText().trim() + " " + 
					getOwner().getPartnerPanel().getLastNameField().getText().trim();
			accessor.put( "MDT_CName1", personName );
			accessor.put( "MDT_CNameMann1", 
					getVornameField().getText().trim() + " " + 
					getNameField().getText().trim() );
			accessor.put( "MDT_CNameFrau1", getOwner().getPartnerPanel().getFirstNameField().getText().trim() + 
					" " + getOwner().getPartnerPanel().getLastNameField().getText().trim() );
		} else {
			String personName = getVornameField().getText().trim() + " " +
					getNameField().getText().trim();
			accessor.put( "MDT_CName1", personName );
			accessor.put( "MDT_CNameMann1", getVornameField().getText().trim() + " " + 
					getNameField().getText().trim() );
			accessor.put( "MDT_CNameFrau1", "" );
		}

		String street = "";
		// The comma is added only when a street exists, e.g. "Hauptstrasse 1, 7000 Chur"; without
		// a street the line starts with a space before the ZIP.
		if( ! "".equals( getStrasseField().getText().trim() ) ) street = ",";
		street = new StringBuffer( getStrasseField().getText().trim() ).append( street ).
				append( " " ).
				append( getAddressPanel().getPlz().trim() ).append( " " ).
				append( getAddressPanel().getOrt().trim() ).toString();
		accessor.put( "MDT_CName2", street );
		accessor.put( "MDT_CNameMann2", street );
		accessor.put( "MDT_CNameFrau2", street );

		// Determine second address (only one line!)
		buffer.setLength( 0 );
		String[] addr = new String[4];
		addrIndex = 0;
		// Contact lines are written only when the contact checkbox is selected; otherwise the
		// MDT_CRueckfrage keys keep their previous values.
		if( getOwner().getTaxpayerRadio(). isSelected() )
		{
			if( ! "".equals( getVornameField().getText().trim() ) ||
					! "".equals( getNameField().getText().trim() ) ) {
				addr[addrIndex] = buffer.append( getVornameField().getText().trim() ).append( " " ).
						append( getNameField().getText().trim() ).toString();
				addrIndex++;
			}

			// Private and business numbers share one line, joined by " / " only when both exist,
			// e.g. "Tel. P: 081 111 / Tel. G: 081 222".
			StringBuffer telBuffer = new StringBuffer();
			if( ! "".equals( getTelPField().getText().trim() ) ) {
				telBuffer.append( "Tel. P: " );
				telBuffer.append( getTelPField().getText().trim() );
			}
			if( ! "".equals( getTelGField().getText().trim() ) ) {
				if( ! "".equals( telBuffer.toString().trim() ) ) telBuffer.append( " / " );
				telBuffer.append( "Tel. G: " );
				telBuffer.append( getTelGField().getText().trim() );
			}
			if( ! "".equals( telBuffer.toString().trim() ) ) {
				addr[addrIndex] = telBuffer.toString().trim();
				addrIndex++;
			}

			buffer.setLength( 0 );
			// The partner's name is listed only when the partner shares the address, but the
			// partner's phones below are added either way.
			if ( ! getOwner().getPartnerPanel().getSeparateAddressCheckBox().isSelected() && ( ! "".equals( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ) ||
					! "".equals( getOwner().getPartnerPanel().getLastNameField().getText().trim() ) ) ) {
				addr[addrIndex] = buffer.append( getOwner().getPartnerPanel().getFirstNameField().getText().trim() ).append( " " ).
						append( getOwner().getPartnerPanel().getLastNameField().getText().trim() ).toString();
				addrIndex++;
			}

			telBuffer = new StringBuffer();
			if( ! "".equals( getOwner().getPartnerPanel().getPrivatePhoneField().getText().trim() ) ) {
				telBuffer.append( "Tel. P: " );
				telBuffer.append( getOwner().getPartnerPanel().getPrivatePhoneField().getText().trim() );
			}
			if( ! "".equals( getOwner().getPartnerPanel().getBusinessPhoneField().getText().trim() ) ) {
				if( ! "".equals( telBuffer.toString().trim() ) ) telBuffer.append( " / " );
				telBuffer.append( "Tel. G: " );
				telBuffer.append( getOwner().getPartnerPanel().getBusinessPhoneField().getText().trim() );
			}
			// The partner phone line does not advance addrIndex; it is the last possible entry,
			// and the four slots fit name, phones, partner name and partner phones.
			if( ! "".equals( telBuffer.toString().trim() ) ) {
				addr[addrIndex] = telBuffer.toString().trim();
			}

			for( int j = addr.length; j < 4; j++ ) {
				addr[j] = "";
			}
			for( int i = 0; i < addr.length; i++ ) {
				if( i == 0 ) accessor.put( "MDT_CRueckfrage1", addr[i] );
				if( i == 1 ) accessor.put( "MDT_CRueckfrage2", addr[i] );
				if( i == 2 ) accessor.put( "MDT_CRueckfrage3", addr[i] );
				if( i == 3 ) accessor.put( "MDT_CRueckfrage4", addr[i] );
			}
		}
	}


	/**
	 * Checks the panel's entries for validity during the given saving mode.
	 * @param mode the saving mode.
	 * @return <code>true</code> if all entries are valid, <code>false</code> otherwise.
	 */
	public boolean checkRequiredFields( int mode ) {

		// The register number is committed first so the duplicate warning and locality update run
		// before checking, even if the field never lost focus.
		commitRegisterNr();

		// Checks stop at the first failure and return false after showing it, so only one error is
		// shown per call.
		if( ! PathUtil.hasText( txtName.getText() ) ) {
			return showFieldError( txtName, Translator.getInstance().getString( "_LblNameObli" ), "_FeldDarfNichtLeerSein" );
		}
		if( ! PathUtil.hasText( txtVorname.getText() ) ) {
			return showFieldError( txtVorname, Translator.getInstance().getString( "_LblVornameObli" ), "_FeldDarfNichtLeerSein" );
		}
		if( ! getAddressPanel().isComplete() ) {
			return showFieldError( getAddressPanel(), Translator.getInstance().getString( "_LblLandPlzOrtObli" ), "_FeldDarfNichtLeerSein" );
		}
		if( fieldGeburtsdatum.getDate() == null  ) {
			return showFieldError( fieldGeburtsdatum, Translator.getInstance().getString( "_LblGeburtsdatumObli" ), "_FeldDarfNichtLeerSein" );
		}
		if( ! PathUtil.hasText( txtRegisterNr.getText() ) ) {
			return showFieldError( txtRegisterNr, Translator.getInstance().getString( "_LblRegisterNrObli" ), "_ErrorRegisterNrFehlt" );
		}

		// Modes 1 and 4 require civil status and religion; modes 1, 4 and 5 require a choice in
		// the independent group. Other modes skip these checks.
		if( mode == 1 ||
			mode == 4 ||
			mode == 5 ) {
			if( mode == 1 ||
				mode == 4 ) {
				if( cmbZivilstand.getSelectedKey() == -1 ) {
					return showFieldError( cmbZivilstand, "", "_ZivilstandFehlt" );
				}
                if( cmbKonfession.getSelectedKey() == -1 ) {
                    return showFieldError( cmbKonfession, "", "_KonfessionFehlt" );
                }
			}
			
			if( ! rbJa.isSelected() && ! rbNein.isSelected() ) {//Only in case both are not selected
				return showFieldError( rbNein, Translator.getInstance().getString( "_SelbstaendigObli" ), 
						"_BeschaeftigungsartUngueltig" );
			}
		}

		// The occupation level field takes at most three digits, so the parse fits an int; values
		// above 100, e.g. 150, are rejected.
		if( PathUtil.hasText( txtBeschgrad.getText() ) ) {
			int beschaeftigungsgrad = Integer.parseInt( txtBeschgrad.getText().trim() );
			if( beschaeftigungsgrad < 0 || beschaeftigungsgrad > 100 ) {
				return showFieldError( txtBeschgrad, Translator.getInstance().getString( "_LblBeschaeftigungsgrad" ), "_BeschaeftigungsgradUngueltig" );
			}
		}

		return true;
	}


	/**
	 * Shows an error dialog for a field and puts the focus to it.
	 * @param field the invalid field to be showed and re-visited.
	 * @param fieldLabel the text label designating the field.
	 * @param msg the prefix message key describing the error.
	 * @return always <code>false</code>.
	 */
	private boolean showFieldError( final JComponent field, String fieldLabel, String msg ) {
		MessageUtil.showError( getOwner(), "_Stammdaten", 
				msg, new String[] { fieldLabel } );
		// Set the focus back to the invalid field.
		Runnable fokus = new Runnable() {
			@Override
			public void run() {
				field.requestFocus();
			}
		};
		SwingUtilities.invokeLater( fokus );
		return false;
	}


	/**
	 * This method initializes infoButton	
	 * 
	 * @return the info button
	 */    
	public ActionButton getInfoButton() {
		if (infoButton == null) {
			infoButton = new ActionButton ("");
			infoButton.setAction( new BaseAction() {
				@Override
				protected void performAction( ActionEvent e ) {
					MessageUtil.showInfo( getOwner(), JfwApplication.thisApp.getAppName(), Translator.getInstance().getMessage( "_TitleSteuerpflichtigerBeschrieb" ) );
				}
			} );
			infoButton.setText( "" );        
			infoButton.setIcon( new ImageIcon( ResourceManager.getInstance().getImage( "information2_16.png" )  ) );
		}
		return infoButton;
	}


	/**
	 * Returns the field used to enter the taxpayer's family name.
	 * @return the family name field.
	 */
	public InputField getNameField() {
		if( txtName == null ) {
			txtName = new InputField( new MaxLengthDocument( 32 ) );
		}
		return txtName;
	}


	/**
	 * Returns the first name of the taxpayer entry field.
	 * @return the first name field.
	 */
	public InputField getVornameField() {
		if( txtVorname == null ) {
			txtVorname = new InputField( new MaxLengthDocument( 32 ) );
		}
		return txtVorname;
	}


	/**
	 * Returns the street field.
	 * @return the street name field.
	 */
	private InputField getStrasseField() {
		if( txtStrasse == null ) {
			txtStrasse = new InputField( new MaxLengthDocument( 32 ) );
		}
		return txtStrasse;
	}


	/**
	 * Returns the street address auxiliary line entry field.
	 * @return the auxiliary street address field.
	 */
	private InputField getZusatzField() {
		if( txtZusatz == null ) {
			txtZusatz = new InputField( new MaxLengthDocument( 32 ) );
		}
		return txtZusatz;
	}


	/**
	 * Returns the locality aware panel containing all components
	 * necessary to enter the country, the ZIP code and the locality name.
	 */
	private BasePanel getLandPlzPanel() {
		if( panelLandPlz == null ) {
			panelLandPlz = new BasePanel();
			panelLandPlz.setLayout( new BorderLayout() );
			panelLandPlz.setOpaque( false );
			panelLandPlz.add( getAddressPanel(), null );
		}
		return panelLandPlz;
	}


	/**
	 * Returns a panel containing the components necessary to enter
	 * the date of birth and the sex of the taxpayer.
	 * @return the components for birthdate and sex entry.
	 */
	private BasePanel getGeburtsdatumPanel() {
		if( panelGeschlecht == null ) {

			GridBagConstraints consGeburtsdatum = new GridBagConstraints();
			GridBagConstraints consWeiblich = new GridBagConstraints();
			GridBagConstraints consMaennlich = new GridBagConstraints();

			panelGeschlecht = new BasePanel();
			panelGeschlecht.setLayout( new GridBagLayout() );
			panelGeschlecht.setOpaque( false );

			consMaennlich.gridx = 0;
			consMaennlich.gridy = 0;
			consMaennlich.anchor = GridBagConstraints.WEST;
			consMaennlich.insets = new Insets( 2, 2, 2, 2 );

			consWeiblich.gridx = 1;
			consWeiblich.gridy = 0;
			consWeiblich.anchor = GridBagConstraints.WEST;
			consWeiblich.insets = new Insets( 2, 2, 2, 2 );

			consGeburtsdatum.gridx = 2;
			consGeburtsdatum.gridy = 0;
			consGeburtsdatum.anchor = GridBagConstraints.WEST;
			consGeburtsdatum.insets = new Insets( 2, 2, 2, 2 );
			consGeburtsdatum.weightx = 1.0;

			// The names of these constraints do not match what they place: the birthdate is in
			// column 0, male in 1 and female in 2.
			panelGeschlecht.add( getGeburtsdatumField(), consMaennlich );
			panelGeschlecht.add( getMaennlichRadio(), consWeiblich );
			panelGeschlecht.add( getWeiblichRadio(), consGeburtsdatum );

			// Grouping both buttons makes male and female mutually exclusive.
			getSexGroup().add( getMaennlichRadio() );
			getSexGroup().add( getWeiblichRadio() );
		}

		return panelGeschlecht;
	}


	/**
	 * Returns the field used to enter the date of birth.
	 * @return the date of birth field.
	 */
	DateField getGeburtsdatumField() {
		if( fieldGeburtsdatum == null ) {
			fieldGeburtsdatum = new BirthYearField();
			// The base year is passed to the birth year field, which uses it for short year
			// entries.
			fieldGeburtsdatum.setBaseYear(1922);
		}
		return fieldGeburtsdatum;
	}


	/**
	 * Returns a new button group to allow only one selected radio button of the sex of the taxpayer.
	 * @return the radio button group for the selection of the taxpayer's sex.
	 */
	private ButtonGroup getSexGroup() {
		if( sexGroup == null ) {
			sexGroup = new ButtonGroup();
		}
		return sexGroup;
	}


	/**
	 * Returns the radio button to select "male" as the sex of the taxpayer.
	 * @return the "male" radio button.
	 */
	private RadioButton getMaennlichRadio() {
		if( rbMaennlich == null ) {
			rbMaennlich = new RadioButton( "_LblMaennlich" );
			// Set this as default to save one radio choice.
			rbMaennlich.setSelected( true );
		}
		return rbMaennlich;
	}


	/**
	 * Returns the radio button to select "female" as the sex of the taxpayer.
	 * @return the "female" radio button.
	 */
	private RadioButton getWeiblichRadio() {
		if( rbWeiblich == null ) {
			rbWeiblich = new RadioButton( "_LblWeiblich" );
		}
		return rbWeiblich;
	}


	/**
	 * Returns the panel containing the input field to enter the AHV number
	 * and a hint label.
	 * @return the panel to enter the AHV number.
	 */
	private BasePanel getAhvPanel() {
		if( panelAhv == null ) {

			lblAhvHint = new TextLabel( "" );

			GridBagConstraints consAhvField = new GridBagConstraints();
			GridBagConstraints consAhvHint = new GridBagConstraints();

			panelAhv = new BasePanel();
			panelAhv.setLayout( new GridBagLayout() );
			panelAhv.setOpaque( false );

			consAhvField.gridx = 0;
			consAhvField.gridy = 0;
			consAhvField.anchor = GridBagConstraints.WEST;
			consAhvField.insets = new Insets( 2, 2, 2, 2 );

			consAhvHint.gridx = 1;
			consAhvHint.gridy = 0;
			consAhvHint.anchor = GridBagConstraints.WEST;
			consAhvHint.insets = new Insets( 2, 2, 2, 2 );
			consAhvHint.weightx = 1.0;

			panelAhv.add( getAhvField(), consAhvField );
			panelAhv.add( lblAhvHint, consAhvHint );
		}
		return panelAhv;
	}


	/**
	 * Returns the panel containing the input field to enter the register number
	 * and a hint label.
	 * @return the panel to enter the register number.
	 */
	private BasePanel getRegisterNrPanel() {
		if( panelRegisterNr == null ) {

			lblRegisterNrHint = new TextLabel( "" );

			GridBagConstraints consRegisterNrField = new GridBagConstraints();
			GridBagConstraints consRegisterNrHint = new GridBagConstraints();

			panelRegisterNr = new BasePanel();
			panelRegisterNr.setLayout( new GridBagLayout() );
			panelRegisterNr.setOpaque( false );

			consRegisterNrField.gridx = 0;
			consRegisterNrField.gridy = 0;
			consRegisterNrField.anchor = GridBagConstraints.WEST;
			consRegisterNrField.insets = new Insets( 2, 2, 2, 2 );

			consRegisterNrHint.gridx = 1;
			consRegisterNrHint.gridy = 0;
			consRegisterNrHint.anchor = GridBagConstraints.WEST;
			consRegisterNrHint.insets = new Insets( 2, 2, 2, 2 );
			consRegisterNrHint.weightx = 1.0;

			panelRegisterNr.add( getRegisterNrField(), consRegisterNrField );
			panelRegisterNr.add( lblRegisterNrHint, consRegisterNrHint );
		}
		return panelRegisterNr;
	}


	/**
	 * Returns the input field to enter the register number.
	 * @return the register number field.
	 */
	public RegisterNrField getRegisterNrField() {
		if( txtRegisterNr == null ) {
			txtRegisterNr = new RegisterNrField();
			txtRegisterNr.setName( "Registernr" );

			// A commit runs only when the field text changed, so leaving an unchanged field shows
			// no duplicate warning again.
			txtRegisterNr.addFocusListener( new FocusAdapter() {
				@Override
				public void focusLost( FocusEvent e ) {
					if( txtRegisterNr.isChanged() ) commitRegisterNr();
				}
			} );
		}
		return txtRegisterNr;
	}


	/**
	 * Returns the input field used to enter the taxpayer's AHV number.
	 * @return the AHV number field.
	 */
	public AhvField getAhvField() {
		if( txtAhv == null ) {
			txtAhv = new AhvField( new AhvDocument() );
			txtAhv.setName( "AHVnr" );
		}
		return txtAhv;
	}


	/**
	 * Returns the panel containing the combo box to select the taxpayer's civil status and its hint label.
	 * @return the civil status selection panel.
	 */
	private BasePanel getZivilstandPanel() {
		if( panelZivilstand == null ) {

			lblZivilstandHint = new TextLabel( "" );

			GridBagConstraints consZivilstandCombo = new GridBagConstraints();
			GridBagConstraints consZivilstandLabel = new GridBagConstraints();

			panelZivilstand = new BasePanel();
			panelZivilstand.setLayout( new GridBagLayout() );
			panelZivilstand.setOpaque( false );

			consZivilstandCombo.gridx = 0;
			consZivilstandCombo.gridy = 0;
			consZivilstandCombo.anchor = GridBagConstraints.WEST;
			consZivilstandCombo.insets = new Insets( 2, 2, 2, 2 );

			consZivilstandLabel.gridx = 1;
			consZivilstandLabel.gridy = 0;
			consZivilstandLabel.anchor = GridBagConstraints.WEST;
			consZivilstandLabel.weightx = 1.0;
			consZivilstandLabel.insets = new Insets( 2, 2, 2, 2 );

			panelZivilstand.add( getZivilstandCombo(), consZivilstandCombo );
			panelZivilstand.add( lblZivilstandHint, consZivilstandLabel );
		}

		return panelZivilstand;
	}


	/**
	 * Returns the civil status source combo box.
	 * @return the source combo box for civil status selection.
	 */
	public CodeComboBox getZivilstandCombo() {
		if( cmbZivilstand == null ) {
			// The combo items come from the "Zivilstand" code table; -1 as selected key is treated
			// as no selection in checkRequiredFields.
			cmbZivilstand = new CodeComboBox( new ItemComboModel( AppContext.getInstance().getCodeTables().getCodeList( "Zivilstand" ) ) );
		}
		return cmbZivilstand;
	}


	/**
	 * Returns panel containing religion combo box and label.
	 */
	private BasePanel getKonfessionPanel() {
		if( panelKonfession == null ) {

			lblKonfessionHint = new TextLabel( "" );

			GridBagConstraints consKonfessionCombo = new GridBagConstraints();
			GridBagConstraints consKonfessionLabel = new GridBagConstraints();

			panelKonfession = new BasePanel();
			panelKonfession.setLayout( new GridBagLayout() );
			panelKonfession.setOpaque( false );

			consKonfessionCombo.gridx = 0;
			consKonfessionCombo.gridy = 0;
			consKonfessionCombo.anchor = GridBagConstraints.WEST;
			consKonfessionCombo.insets = new Insets( 2, 2, 2, 2 );

			consKonfessionLabel.gridx = 1;
			consKonfessionLabel.gridy = 0;
			consKonfessionLabel.anchor = GridBagConstraints.WEST;
			consKonfessionLabel.insets = new Insets( 2, 2, 2, 2 );
			consKonfessionLabel.weightx = 1.0;

			panelKonfession.add( getKonfessionCombo(), consKonfessionCombo );
			panelKonfession.add( lblKonfessionHint, consKonfessionLabel );
		}

		return panelKonfession;
	}


	/**
	 * Returns the religion combo.
	 * @return the source combo box for selection of the taxpayer's confession.
	 */
	CodeComboBox getKonfessionCombo() {
		if( cmbKonfession == null ) {
			cmbKonfession = new CodeComboBox( new ItemComboModel( AppContext.getInstance().getCodeTables().getCodeList( "Konfession" ) ) );
		}
		return cmbKonfession;
	}


	/**
	 * Returns the input field for the taxpayer's occupation.
	 *	
	 * @return  Field for the taxpayer's occupation.
	 */
	private InputField getBerufField() {
		if( txtBeruf == null ) {
			txtBeruf = new InputField( new MaxLengthDocument( 30 ) );
		}
		return txtBeruf;
	}

	
	/**
	 * Returns the input field for the taxpayer's employer.
	 *	
	 * @return Field for the taxpayer's employer.
	 */
	private InputField getArbeitgeberField() {
		if( txtArbeitgeber == null ) {
			txtArbeitgeber = new InputField( new MaxLengthDocument( 40 ) );
		}
		return txtArbeitgeber;
	}

	
	/**
	 *	Returns the panel containing the occupation degree (Beschaeftigungsgrad) field
	 *	and an additional label showing "%" as unit for the degree.
	 *	 
	 *	@return	The panel containing the occupation degree.
	 */
	private BasePanel getBeschgradPanel() {
		if( panelBeschgrad == null ) {

			lblPercent = new TextLabel( "%" );

			GridBagConstraints consBeschgrad = new GridBagConstraints();
			GridBagConstraints consLblPercent = new GridBagConstraints();

			panelBeschgrad = new BasePanel();
			panelBeschgrad.setLayout( new GridBagLayout() );
			panelBeschgrad.setOpaque( false );

			consBeschgrad.gridx = 0;
			consBeschgrad.gridy = 0;
			consBeschgrad.anchor = GridBagConstraints.WEST;
			consBeschgrad.insets = new Insets( 2, 2, 2, 2 );

			consLblPercent.gridx = 1;
			consLblPercent.gridy = 0;
			consLblPercent.anchor = GridBagConstraints.WEST;
			consLblPercent.insets = new Insets( 2, 2, 2, 2 );
			consLblPercent.weightx = 1.0;

			panelBeschgrad.add( getBeschgradField(), consBeschgrad );
			panelBeschgrad.add( lblPercent, consLblPercent );
		}

		return panelBeschgrad;
	}


	/**
	 * Returns the input field for the taxpayer's occupation degree.
	 *	
	 * @return  Field for the taxpayer's occupation degree.
	 */
	private InputField getBeschgradField() {
		if( txtBeschgrad == null ) {
			// At most three digits are accepted, enough for the 0 to 100 range checked on save.
			txtBeschgrad = new InputField( new DigitsDocument( 3 ) );
		}
		return txtBeschgrad;
	}

	
	/**
	 *	Returns the panel containing the two radio buttons used to select between
	 *	'independent' and 'employee' as the occupation.
	 *	 
	 *	@return the panel containing the two radio buttons used to set the occupation
	 *			of the taxpayer the 'independent' state or not.
	 */
	private BasePanel getSelbstPanel() {
		if( panelSelbstaendig == null ) {

			GridBagConstraints consJa = new GridBagConstraints();
			GridBagConstraints consNein = new GridBagConstraints();

			panelSelbstaendig = new BasePanel();
			panelSelbstaendig.setLayout( new GridBagLayout() );
			panelSelbstaendig.setOpaque( false );

			consJa.gridx = 0;
			consJa.gridy = 0;
			consJa.anchor = GridBagConstraints.WEST;
			consJa.insets = new Insets( 2, 2, 2, 2 );
	
			consNein.gridx = 1;
			consNein.gridy = 0;
			consNein.insets = new Insets( 2, 2, 2, 2 );
			consNein.anchor = GridBagConstraints.WEST;

			panelSelbstaendig.add( getJaRadio(), consJa );
			panelSelbstaendig.add( getNeinRadio(), consNein );
		}

		return panelSelbstaendig;
	}


	/**
	 *	Returns the "yes" radio button for the 'independent/employee' selection of the taxpayer.
	 *	
	 *	@return the "yes" radio button.
	 */
	/** The yes/no pair of the taxpayer's self-employment (the dialog's personal option pair). */
	public GroupRadioButton getFirstPersonalOption() {
		return getJaRadio();
	}

	public GroupRadioButton getSecondPersonalOption() {
		return getNeinRadio();
	}

	public GroupRadioButton getJaRadio() {
		if( rbJa == null ) {
			rbJa = new GroupRadioButton( "_Ja", getRadioGroupFb() );
		}
		return rbJa;
	}


	/**
	 *	Returns the "no" radio button for the 'independent/employee' selection of the taxpayer.
	 *	
	 *	@return the "no" radio button.
	 */
	public GroupRadioButton getNeinRadio() {
		if( rbNein == null ) {
			rbNein = new GroupRadioButton( "_Nein", getRadioGroupFb() );

			// Set the "no" as default to save one radio selection.
			rbNein.setSelected( true );
		}
		return rbNein;
	}


	/**
	 * Gets the input field for the company name of the taxpayer who is 'independent'.
	 *	
	 * @return 	Field for the taxpayer's company name.
	 */
	private InputField getInhaberField() {
		if( txtInhaber == null ) {
			txtInhaber = new InputField( new MaxLengthDocument( 40 ) );
		}
		return txtInhaber;
	}
	
	
	/**
	 *	Returns the panel containing the private telephone number field and the business
	 *	telephone number field.
	 *	 
	 *	@return the panel containing the two fields for phone numbers of the taxpayer.
	 */
	private BasePanel getTelPanel() {
		if( panelTel == null ) {

			GridBagConstraints consTelP = new GridBagConstraints();
			GridBagConstraints consTelG = new GridBagConstraints();

			panelTel = new BasePanel();
			panelTel.setLayout( new GridBagLayout() );
			panelTel.setOpaque( false );

			consTelP.gridx = 0;
			consTelP.gridy = 0;
			consTelP.weightx = 1.0;
			consTelP.fill = GridBagConstraints.HORIZONTAL;
			consTelP.insets = new Insets( 2, 2, 2, 2 );
			consTelP.anchor = GridBagConstraints.WEST;

			consTelG.gridx = 1;
			consTelG.gridy = 0;
			consTelG.anchor = GridBagConstraints.WEST;
			consTelG.weightx = 1.0;
			consTelG.fill = GridBagConstraints.HORIZONTAL;
			consTelG.insets = new Insets( 2, 2, 2, 2 );

			panelTel.add( getTelPField(), consTelP );
			panelTel.add( getTelGField(), consTelG );
		}

		return panelTel;
	}


	/**
	 *	Returns the input field for the taxpayer's private telephone number.
	 *	
	 *	@return 	Field for the taxpayer's private telephone number.
	 */
	private InputField getTelPField() {
		if( txtTelP == null ) {
			txtTelP = new InputField( new MaxLengthDocument( 20 ) );
		}
		return txtTelP;
	}


	/**
	 *	Gets the input field for the taxpayer's business telephone number.
	 *	
	 *	@return 	Field for the taxpayer's business telephone number.
	 */
	private InputField getTelGField() {
		if( txtTelG == null ) {
			txtTelG = new InputField( new MaxLengthDocument( 20 ) );
		}
		return txtTelG;
	}

	
	/**
	 *	Returns the input field for the taxpayer's email address.
	 *	
	 *	@return 	Field for the taxpayer's email address.
	 */
	private InputField getEmailField() {
		if( txtEmail == null ) {
			txtEmail = new EmailField( new MaxLengthDocument( 40 ) );
		}
		return txtEmail;
	}


	/**
	 * Returns the address entry panel.
	 */
	public ZipCityPanel getAddressPanel() {
		if( addressPanel == null ) {
			addressPanel = new ZipCityPanel( this, dialog );
		}
		return addressPanel;
	}


	/**
	 * Shared group for the yes and no buttons, created once so both buttons join the same group.
	 */
	private RadioGroup getRadioGroupFb() {
		if( radioGroup == null ) {
			radioGroup = new RadioGroup();
		}
		return radioGroup;
	}

	
	/**
	 *	Returns the owner of this panel.
	 *	
	 *	@return 	the stammdaten dialog the panel is in.
	 */
	public MasterDataDialog getOwner() {
		return dialog;
	}


	/**
	 * Answer which civil status the taxpayer has.
	 */
	/** Other name of getCivilStatus(). */
	public int getMaritalStatus() {
		return getCivilStatus();
	}

	public int getCivilStatus() {
		return civilStatus;
	}


	private void setCivilStatus( int zivilStatus ) {
		this.civilStatus = zivilStatus;
	}


	/**
	 * Build a name or name pair for use in messages.
	 */
	public String getDisplayName() {
		StringBuffer name = new StringBuffer( getNameField().getText().trim() )
				.append( " " ).append( getVornameField().getText().trim() );
		// For a pair the partner's name is appended with " und ", each name as family name before
		// given name.
		if( getOwner().isSpecialKind() ) {
			name.append( " und " )
					.append( getOwner().getPartnerPanel().getLastNameField().getText().trim() )
					.append( " " )
					.append( getOwner().getPartnerPanel().getFirstNameField().getText().trim() );
		}
		return name.toString();
	}


	/**
	 * Asks for confirmation in case of an empty AHV number.
	 * @return <code>true</code> if the AHV number is empty and the confirmation
	 * was given, <code>false</code> otherwise.
	 */
	public boolean askOverwriteConfirm() {
		// The dialog is shown only for an empty AHV number; a filled number always returns false
		// without asking.
		if( ! PathUtil.hasText( txtAhv.getText() ) ) {
			int result = (new EmptyAhvConfirmDialog( getOwner() )).showDialog();
			// Only a dialog result of 1 counts as confirmation; any other result returns false.
			if( result == BaseDialog.OK ) return true;
			else return false;
		} else {
			return false;
		}
	}


	/** Focuses this panel's AHV number input field. */
	public void focusAhvField() {
		getAhvField().requestFocus();
	}

	public InputField getStreetField() {
		return getStrasseField();
	}
}
