/*
 * Edits a company's bank or postal account details. The panel holds a yes/no question on whether
 * the payment address changed, a bank-or-postal choice, and IBAN, bank name, bank city and account
 * holder fields. The constructor builds the whole widget tree once through lazy getters. loadData
 * and saveData then copy values between these widgets and a StaticElementAccessor opened on the
 * application's root element, storing flags as 1 or 0 and texts as strings. Clicking either
 * account box fills empty fields from the owning dialog's name field and from translated postal
 * defaults. isInputValid, isIbanValid and validateAndConfirm report on the input without changing
 * any field.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.blankforms.IbanField;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jfw.ui.ResourceRadioButton;
import ch.talterio.jfw.ui.RadioGroup;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.ResourceLabel;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.ui.ResourceCheckBox;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.StringUtil;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registered as the action listener of both account boxes and as a document listener of the IBAN
 * field, so all these widgets report back to this one instance.
 */
public class BankAccountPanel extends BasePanel implements DocumentListener, ChangeListener, ActionListener
    {
    /**
     * Supplies the name that syncAccountHolder copies and is the parent of the question dialog. It
     * must not be null by the time a box is clicked, because syncAccountHolder reads its name
     * field without a check.
     */
    private CompanyRegistrationDialog owner = null;

    private BasePanel bankSelectionPanel = null;
    private ResourceLabel bankCityLabel = null;
    private ResourceLabel accountHolderLabel = null;
    /**
     * Holds both account boxes, so ticking one unticks the other. The boxes join it only when
     * getBankSelectionPanel first builds its panel.
     */
    private ButtonGroup accountGroup = null;

    private ResourceCheckBox bankAccountField = null;
    private ResourceCheckBox postAccountField = null;
    private BasePanel bankNamePanel = null;
    private BasePanel bankCityPanel = null;
    private BasePanel accountHolderPanel = null;
    private InputField bankCityField = null;
    private InputField accountHolderField = null;
    private BasePanel contentPanel = null;
    private BasePanel addressChangedPanel = null;
    private ResourceLabel addressChangedLabel = null;
    /**
     * One shared instance is passed to both radio buttons, because each radio getter asks this
     * getter for it.
     */
    private RadioGroup toggleListener = null;
    /**
     * Public but filled lazily by getYesRadio and getNoRadio; the constructor triggers both
     * through getContentPanel, so they are non-null once it returns.
     */
    public ResourceRadioButton yesRadio = null;
    public ResourceRadioButton noRadio = null;
    private ResourceLabel bankNameLabel = null;
    private InputField bankNameField = null;
    private ResourceLabel spacerLabel = null;
    private BasePanel ibanPanel = null;
    private ResourceLabel ibanLabel = null;
    private IbanField ibanField = null;
    /**
     * Every key read by loadData and written by saveData goes through this accessor.
     */
    private StaticElementAccessor dataStore = null;


    public BankAccountPanel(CompanyRegistrationDialog owner)
	{
	super();
	this.owner = owner;

	// dataStore is set before the layout is built, and layout before sizing. After initLayout each
	// getter returns its cached widget, so initFieldSizes works on the same instances already
	// placed in the panels.
	dataStore = new StaticElementAccessor(AppContext.getInstance().getRootElement());
	initLayout();
	initFieldSizes();
	}


    private void initLayout()
	{
	FlowLayout layout = new FlowLayout();

	this.setLayout(layout);
	this.setOpaque(false);

	layout.setAlignment(FlowLayout.LEFT);

	// Adding the content panel calls every sub-panel and field getter in turn, so the widget tree
	// is complete when the constructor returns.
	this.add(getContentPanel(), null);
	}


    private void initFieldSizes()
	{
	SizeUtil.setWidth(getBankNameField(), 95);
	SizeUtil.setWidth(getBankCityField(), 95);
	SizeUtil.setWidth(getAccountHolderField(), 95);
	}


    public void loadData()
	{
	// Only a stored 1 selects Yes; any other value, 0 included, selects No. Both radios are set
	// explicitly, so the result does not depend on the No default from getNoRadio.
	if (dataStore.getInt("MDT_BKontoaenderungJ") == 1)
	    {
	    getYesRadio().setChecked(true);
	    getNoRadio().setChecked(false);
	    }
	else
	    {
	    getNoRadio().setChecked(true);
	    getYesRadio().setChecked(false);
	    }

	// The two flags are read independently. For example, MDT_BBankkonto 1 and MDT_BPostkonto 0
	// tick only the bank box.
	getBankAccountField().setSelectedState((dataStore.getInt("MDT_BBankkonto") == 1) ? true : false);
	getPostAccountField().setSelectedState((dataStore.getInt("MDT_BPostkonto") == 1) ? true : false);
	getIbanField().setFieldValue(dataStore.getString("MDT_CIBAN"));
	getBankNameField().setFieldValue(dataStore.getString("MDT_CNameBank"));
	getBankCityField().setFieldValue(dataStore.getString("MDT_COrtBank"));
	getAccountHolderField().setFieldValue(dataStore.getString("MDT_CKontoinhaber"));
	}


    /**
     * Yes and No are saved as two separate flags, J and N, but loadData reads back only the J
     * flag.
     */
    public void saveData()
	{
	if (getYesRadio().isSelected())
	    dataStore.setValue("MDT_BKontoaenderungJ", new Double(1.0));
	else dataStore.setValue("MDT_BKontoaenderungJ", new Double(0.0));

	if (getNoRadio().isSelected())
	    dataStore.setValue("MDT_BKontoaenderungN", new Double(1.0));
	else dataStore.setValue("MDT_BKontoaenderungN", new Double(0.0));

	// The postal flag is always stored as the inverse of the bank flag. A save with neither box
	// ticked therefore stores bank 0 and postal 1.
	if (getBankAccountField().isSelected())
	    {
	    dataStore.setValue("MDT_BBankkonto", new Double(1.0));
	    dataStore.setValue("MDT_BPostkonto", new Double(0.0));
	    }
	else
	    {
	    dataStore.setValue("MDT_BBankkonto", new Double(0.0));
	    dataStore.setValue("MDT_BPostkonto", new Double(1.0));
	    }

	// Texts are stored as read, with no checks in this method; the IBAN format is only examined
	// through isIbanValid.
	dataStore.setValue("MDT_CIBAN", getIbanField().getText());
	dataStore.setValue("MDT_CNameBank", getBankNameField().getText());
	dataStore.setValue("MDT_COrtBank", getBankCityField().getText());
	dataStore.setValue("MDT_CKontoinhaber", getAccountHolderField().getText());
	}


    /**
     * Returns true only when the input is incomplete and the user answers the
     * AddressQuestionDialog with OK. Complete input returns false at once without any dialog, and
     * any other answer also returns false.
     */
    public boolean validateAndConfirm()
	{
	if (!isInputValid())
	    {
	    AddressQuestionDialog confirm = new AddressQuestionDialog(getOwner());

	    if (confirm.showDialog() == BaseDialog.OK)
		return true;
	    else return false;
	    }
	else return false;
	}


    /**
     * Needs one ticked box; the bank account also needs all four texts, the postal account only
     * IBAN and holder. Example: postal ticked with IBAN and holder filled but no bank name passes,
     * while the bank box with the same data fails.
     */
    public boolean isInputValid()
	{
	// Prüfe, dass mindestens ein Konto ausgewählt wurde
	if (!getBankAccountField().isSelected() && !getPostAccountField().isSelected())
	    return false;

	// Prüfe Daten für Bankkonto
	if (getBankAccountField().isSelected())
	    {
	    if (!StringUtil.hasText(getIbanField().getText()) ||
		    !StringUtil.hasText(getBankNameField().getText()) ||
		    !StringUtil.hasText(getBankCityField().getText()) ||
		    !StringUtil.hasText(getAccountHolderField().getText()))
		return false;
	    }

	// Prüfe Daten für Post-Konto
	if (getPostAccountField().isSelected())
	    {
	    if (!StringUtil.hasText(getIbanField().getText()) || !StringUtil.hasText(getAccountHolderField().getText()))
		return false;
	    }

	return true;
	}


    /**
     * An empty IBAN counts as valid here, leaving the empty case to isInputValid. A non-empty IBAN
     * is judged by IbanField.isIbanValid.
     */
    public boolean isIbanValid()
	{
	if (getIbanField().getText().length() > 0)
	    return getIbanField().isIbanValid();
	else return true; // Leeres Feld ==> nicht validieren!
	}


    public void requestIbanFocus()
	{
	getIbanField().requestFocus();
	}


    private CompanyRegistrationDialog getOwner()
	{
	return owner;
	}


    /**
     * Places the bank box in column 0 and the postal box in column 1 of a single row. Only the
     * postal box's cell fills horizontally.
     */
    private BasePanel getBankSelectionPanel()
	{
	GridBagConstraints gridBagConstraints1;
	GridBagConstraints gridBagConstraints;

	if (bankSelectionPanel == null)
	    {
	    gridBagConstraints1 = new GridBagConstraints();
	    gridBagConstraints = new GridBagConstraints();
	    bankSelectionPanel = new BasePanel();
	    bankSelectionPanel.setLayout(new GridBagLayout());
	    bankSelectionPanel.setOpaque(false);
	    gridBagConstraints1.gridx = 0;
	    gridBagConstraints1.gridy = 0;
	    gridBagConstraints1.insets = new Insets(0, 2, 0, 2);
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.WEST;
	    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	    bankSelectionPanel.add(getBankAccountField(), gridBagConstraints1);
	    bankSelectionPanel.add(getPostAccountField(), gridBagConstraints);

	    // Group membership is set only inside this first-build branch, so each box is added to
	    // accountGroup exactly once.
	    getAccountGroup().add(getBankAccountField());
	    getAccountGroup().add(getPostAccountField());
	    }

	return bankSelectionPanel;
	}


    private ButtonGroup getAccountGroup()
	{
	if (accountGroup == null)
	    accountGroup = new ButtonGroup();

	return accountGroup;
	}


    /**
     * Created once. Each click on this box runs actionPerformed, which may fill the holder and
     * postal defaults.
     */
    public ResourceCheckBox getBankAccountField()
	{
	if (bankAccountField == null)
	    {
	    bankAccountField = new ResourceCheckBox("_lblBankkontoNr_Jur", false);
	    bankAccountField.setOpaque(false);
	    bankAccountField.addActionListener(this);
	    }

	return bankAccountField;
	}


    /**
     * Built like the bank box and also reports clicks to this panel. Ticking it can fill bank name
     * and city through fillPostDefaults.
     */
    public ResourceCheckBox getPostAccountField()
	{
	if (postAccountField == null)
	    {
	    postAccountField = new ResourceCheckBox("_lblPostkontoNr_Jur", false);
	    postAccountField.setOpaque(false);
	    postAccountField.addActionListener(this);
	    }

	return postAccountField;
	}


    /**
     * Puts the label in column 0 and the field in column 1. The field's weightx of 1 gives it all
     * extra width. gridy 1 is the only row used in this panel, so it lays out as a single row like
     * the city and holder panels.
     */
    private BasePanel getBankNamePanel()
	{
	GridBagConstraints gridBagConstraints2;
	GridBagConstraints gridBagConstraints1;

	if (bankNamePanel == null)
	    {
	    bankNameLabel = new ResourceLabel("_lblNameBank_Jur");
	    SizeUtil.setWidth(bankNameLabel, 16);

	    gridBagConstraints2 = new GridBagConstraints();
	    gridBagConstraints1 = new GridBagConstraints();
	    bankNamePanel = new BasePanel();
	    bankNamePanel.setLayout(new GridBagLayout());
	    bankNamePanel.setOpaque(false);
	    gridBagConstraints2.gridx = 0;
	    gridBagConstraints2.gridy = 1;
	    gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
	    gridBagConstraints2.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.gridx = 1;
	    gridBagConstraints1.gridy = 1;
	    gridBagConstraints1.weightx = 1.0;
	    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.insets = new Insets(2, 5, 2, 0);

	    bankNamePanel.add(bankNameLabel, gridBagConstraints2);
	    bankNamePanel.add(getBankNameField(), gridBagConstraints1);
	    }

	return bankNamePanel;
	}


    /**
     * Same label-and-field layout as the bank name panel, with the city field taking the extra
     * width.
     */
    private BasePanel getBankCityPanel()
	{
	GridBagConstraints gridBagConstraints2;
	GridBagConstraints gridBagConstraints1;

	if (bankCityPanel == null)
	    {
	    bankCityLabel = new ResourceLabel("_lblOrtBank_Jur");
	    SizeUtil.setWidth(bankCityLabel, 16);

	    gridBagConstraints2 = new GridBagConstraints();
	    gridBagConstraints1 = new GridBagConstraints();
	    bankCityPanel = new BasePanel();
	    bankCityPanel.setLayout(new GridBagLayout());
	    bankCityPanel.setOpaque(false);
	    gridBagConstraints2.gridx = 0;
	    gridBagConstraints2.gridy = 0;
	    gridBagConstraints2.anchor = GridBagConstraints.WEST;
	    gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
	    gridBagConstraints1.gridx = 1;
	    gridBagConstraints1.gridy = 0;
	    gridBagConstraints1.weightx = 1.0;
	    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.insets = new Insets(2, 5, 2, 0);

	    bankCityPanel.add(bankCityLabel, gridBagConstraints2);
	    bankCityPanel.add(getBankCityField(), gridBagConstraints1);
	    }

	return bankCityPanel;
	}


    /**
     * Same label-and-field layout for the account holder. The label's width of 16 matches the
     * other label panels so the fields line up.
     */
    private BasePanel getAccountHolderPanel()
	{
	GridBagConstraints gridBagConstraints2;
	GridBagConstraints gridBagConstraints1;

	if (accountHolderPanel == null)
	    {
	    accountHolderLabel = new ResourceLabel("_lblKontoinhaber_Jur");
	    SizeUtil.setWidth(accountHolderLabel, 16);

	    gridBagConstraints2 = new GridBagConstraints();
	    gridBagConstraints1 = new GridBagConstraints();
	    accountHolderPanel = new BasePanel();
	    accountHolderPanel.setLayout(new GridBagLayout());
	    accountHolderPanel.setOpaque(false);
	    gridBagConstraints2.gridx = 0;
	    gridBagConstraints2.gridy = 0;
	    gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
	    gridBagConstraints2.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints1.gridx = 1;
	    gridBagConstraints1.gridy = 0;
	    gridBagConstraints1.insets = new Insets(2, 5, 2, 0);
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.weightx = 1.0;

	    accountHolderPanel.add(accountHolderLabel, gridBagConstraints2);
	    accountHolderPanel.add(getAccountHolderField(), gridBagConstraints1);
	    }

	return accountHolderPanel;
	}


    private InputField getBankCityField()
	{
	if (bankCityField == null)
	    bankCityField = new InputField(new LimitedDocument(40));

	return bankCityField;
	}


    /**
     * Built with a LimitedDocument of 80, twice the value given to the bank name and city fields.
     */
    private InputField getAccountHolderField()
	{
	if (accountHolderField == null)
	    accountHolderField = new InputField(new LimitedDocument(80));

	return accountHolderField;
	}


    /**
     * Stacks the sub-panels in column 0. The address question sits unindented in row 0. Bank
     * selection, IBAN, bank name, bank city and holder follow in rows 1 and 3 through 6, each
     * shifted right by a SPACING left inset.
     */
    private BasePanel getContentPanel()
	{
	GridBagConstraints gridBagConstraints14;
	GridBagConstraints gridBagConstraints13;
	GridBagConstraints gridBagConstraints12;
	GridBagConstraints gridBagConstraints11;
	GridBagConstraints gridBagConstraints;
	GridBagConstraints gridBagConstraints1;
	GridBagConstraints gridBagConstraints3;
	GridBagConstraints gridBagConstraints2;
	// A left inset in pixels shared by every row below the question. Changing it moves all of them
	// together.
	final int SPACING = 199;

	if (contentPanel == null)
	    {
	    gridBagConstraints3 = new GridBagConstraints();
	    gridBagConstraints3.gridx = 0;
	    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints3.gridy = 2;
	    gridBagConstraints3.insets = new java.awt.Insets(0, SPACING, 0, 0);

	    spacerLabel = new ResourceLabel(" ");

	    gridBagConstraints2 = new GridBagConstraints();
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints1 = new GridBagConstraints();
	    gridBagConstraints11 = new GridBagConstraints();
	    gridBagConstraints12 = new GridBagConstraints();
	    gridBagConstraints13 = new GridBagConstraints();
	    gridBagConstraints14 = new GridBagConstraints();
	    contentPanel = new BasePanel();
	    contentPanel.setLayout(new GridBagLayout());
	    contentPanel.setOpaque(false);
	    gridBagConstraints14.gridx = 0;
	    gridBagConstraints14.gridy = 1;
	    gridBagConstraints14.fill = GridBagConstraints.BOTH;
	    gridBagConstraints14.insets = new java.awt.Insets(0, SPACING, 0, 0);
	    gridBagConstraints13.gridx = 0;
	    gridBagConstraints13.gridy = 3;
	    gridBagConstraints13.fill = GridBagConstraints.BOTH;
	    gridBagConstraints13.insets = new java.awt.Insets(0, SPACING, 0, 0);
	    gridBagConstraints12.gridx = 0;
	    gridBagConstraints12.gridy = 4;
	    gridBagConstraints12.fill = GridBagConstraints.BOTH;
	    gridBagConstraints12.insets = new java.awt.Insets(0, SPACING, 0, 0);
	    gridBagConstraints11.gridx = 0;
	    gridBagConstraints11.gridy = 5;
	    gridBagConstraints11.anchor = GridBagConstraints.WEST;
	    gridBagConstraints11.fill = GridBagConstraints.BOTH;
	    gridBagConstraints11.insets = new java.awt.Insets(0, SPACING, 0, 0);
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 6;
	    gridBagConstraints.anchor = GridBagConstraints.WEST;
	    gridBagConstraints.fill = GridBagConstraints.BOTH;
	    gridBagConstraints.insets = new java.awt.Insets(0, SPACING, 0, 0);
	    gridBagConstraints1.gridx = 0;
	    gridBagConstraints1.gridy = 0;
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.insets = new Insets(3, 0, 0, 0);
	    gridBagConstraints2.gridx = 0;
	    gridBagConstraints2.gridy = 5;
	    gridBagConstraints2.insets = new Insets(3, SPACING, 0, 0);

	    // The order of these add calls does not decide placement; each component's gridy does.
	    contentPanel.add(getAddressChangedPanel(), gridBagConstraints1);
	    contentPanel.add(getBankSelectionPanel(), gridBagConstraints14);
	    contentPanel.add(getIbanPanel(), gridBagConstraints13);
	    contentPanel.add(getBankNamePanel(), gridBagConstraints12);
	    contentPanel.add(getBankCityPanel(), gridBagConstraints11);
	    contentPanel.add(getAccountHolderPanel(), gridBagConstraints);
	    contentPanel.add(spacerLabel, gridBagConstraints2);
	    }

	return contentPanel;
	}


    /**
     * Lays out the question label, Yes and No in columns 0, 1 and 2 of one row. Only the label and
     * No cells carry weightx, so extra width is split between those two columns.
     */
    private BasePanel getAddressChangedPanel()
	{
	GridBagConstraints gridBagConstraints4;
	GridBagConstraints gridBagConstraints2;
	GridBagConstraints gridBagConstraints1;

	if (addressChangedPanel == null)
	    {
	    gridBagConstraints4 = new GridBagConstraints();
	    addressChangedLabel = new ResourceLabel("_lblZahladresseGeaendert_Jur");
	    gridBagConstraints1 = new GridBagConstraints();
	    gridBagConstraints2 = new GridBagConstraints();
	    addressChangedPanel = new BasePanel();
	    addressChangedPanel.setLayout(new GridBagLayout());
	    addressChangedPanel.setOpaque(false);
	    gridBagConstraints1.gridx = 0;
	    gridBagConstraints1.gridy = 0;
	    gridBagConstraints1.insets = new Insets(2, 0, 2, 2);
	    gridBagConstraints1.anchor = GridBagConstraints.WEST;
	    gridBagConstraints1.weightx = 1.0;
	    gridBagConstraints2.gridx = 1;
	    gridBagConstraints2.gridy = 0;
	    gridBagConstraints2.insets = new java.awt.Insets(2, 2, 2, 2);
	    gridBagConstraints4.gridx = 2;
	    gridBagConstraints4.gridy = 0;
	    gridBagConstraints4.anchor = GridBagConstraints.WEST;
	    gridBagConstraints4.insets = new java.awt.Insets(2, 2, 2, 2);
	    gridBagConstraints4.weightx = 1.0;

	    addressChangedPanel.add(addressChangedLabel, gridBagConstraints1);
	    addressChangedPanel.add(getYesRadio(), gridBagConstraints2);
	    addressChangedPanel.add(getNoRadio(), gridBagConstraints4);
	    }

	return addressChangedPanel;
	}


    /**
     * Created with the shared group from getToggleListener and left unselected, unlike No.
     */
    private ResourceRadioButton getYesRadio()
	{
	if (yesRadio == null)
	    {
	    yesRadio = new ResourceRadioButton("_Ja", getToggleListener());
	    yesRadio.setOpaque(false);
	    }

	return yesRadio;
	}


    private InputField getBankNameField()
	{
	if (bankNameField == null)
	    bankNameField = new InputField(new LimitedDocument(40));

	return bankNameField;
	}


    private ResourceRadioButton getNoRadio()
	{
	if (noRadio == null)
	    {
	    noRadio = new ResourceRadioButton("_Nein", getToggleListener());
	    noRadio.setOpaque(false);
	    // No is preselected, so a freshly built panel answers No until loadData runs.
	    noRadio.setSelected(true);
	    }

	return noRadio;
	}


    private RadioGroup getToggleListener()
	{
	if (toggleListener == null)
	    {
	    toggleListener = new RadioGroup();
	    }

	return toggleListener;
	}


    private BasePanel getIbanPanel()
	{
	GridBagConstraints gridBagConstraints6;
	GridBagConstraints gridBagConstraints5;

	if (ibanPanel == null)
	    {
	    /*
	    * The ibanPanel combines the IBAN label and field.
	    * constraints handle the layout for the embedded widgets.
	    */
	    gridBagConstraints6 = new GridBagConstraints();
	    gridBagConstraints6.fill = GridBagConstraints.BOTH;
	    gridBagConstraints6.gridheight = 1;
	    gridBagConstraints6.gridx = 1;
	    gridBagConstraints6.gridy = 0;
	    gridBagConstraints6.weightx = 1.0D;
	    gridBagConstraints6.insets = new Insets(2, 5, 2, 0);

	    gridBagConstraints5 = new GridBagConstraints();
	    gridBagConstraints5.gridheight = 1;
	    gridBagConstraints5.gridx = 0;
	    gridBagConstraints5.gridy = 0;
	    gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
	    gridBagConstraints5.anchor = GridBagConstraints.WEST;
	    gridBagConstraints5.gridwidth = 1;

	    ibanLabel = new ResourceLabel("_lblIBAN_Jur");
	    SizeUtil.setWidth(ibanLabel, 16);

	    ibanPanel = new BasePanel();
	    ibanPanel.setOpaque(false);
	    ibanPanel.setLayout(new GridBagLayout());

	    ibanPanel.add(ibanLabel, gridBagConstraints5);
	    ibanPanel.add(getIbanField(), gridBagConstraints6);
	    }

	return ibanPanel;
	}


    /**
     * Created once; this panel is added as a listener on its document at creation.
     */
    public IbanField getIbanField()
	{
	if (ibanField == null) {
	    ibanField = new IbanField();
	    ibanField.getDocument().addDocumentListener(this);
	}

	return ibanField;
	}


    /* #########################################################################
    ###                     I M P L E M E N T: ChangeListener                 ###
    ######################################################################### */

    /**
    * stateChanged: fills the account holder and the postal account defaults where applicable.
    *
    * @param changeEvent a javax.swing.event.ChangeEvent
    *
    */
    public void stateChanged(ChangeEvent changeEvent)
	{
	// Runs syncAccountHolder first, then fillPostDefaults. The two steps write different fields
	// and neither condition reads the other's field, so the order does not change the outcome.
	syncAccountHolder();
	fillPostDefaults();
	}


    /* #########################################################################
    ###                  I M P L E M E N T: ActionListener                    ###
    ######################################################################### */

    /**
    * actionPerformed: fills the account holder and the postal account defaults where applicable.
    *
    */
    public void actionPerformed(ActionEvent event)
	{
	// Reached from clicks on either account box. Because accountGroup is exclusive, isSelected on
	// the two boxes already reflects the new choice when the two steps run.
	syncAccountHolder();
	fillPostDefaults();
	}


    /* #########################################################################
    ###                  P R I V A T E   U T I L I T I E S                    ###
    ######################################################################### */

    /**
    * Synchronizes the AccountHolder widget with the NameField of the firm data dialog, if not yet holding a value,
    * only if the Yes-Radiobutton (Ja) is pressed, and only if the Postal or Bank account radio button is selected.
    */
    private void syncAccountHolder()
	{
	// Read on every click, so the holder picks up whatever the owner's name field holds at that
	// moment.
	String name = owner.getNameField().getText();

	// Example: Yes selected, bank box ticked, owner name "ABC" and empty holder: the holder
	// becomes "ABC". A holder that already has text is never overwritten.
	if	(name != null && !name.equals("") &&
		(getAccountHolderField().getText() == null || "".equals(getAccountHolderField().getText())) &&
		(getBankAccountField().isSelected() || getPostAccountField().isSelected()) &&
		getYesRadio().isSelected())
	    getAccountHolderField().setText(name);
	}


    /**
     * Fills the Bank Name and Bank Location fields with preset defaults for Postal account, if
     * the Postal account button is selected, if these fields hold no values, and if the "Yes" button
     * (the ADDRESS CHANGED field) is selected
     */
    private void fillPostDefaults()
	{
	// Both bank fields must be empty. If only the bank name was typed, the city stays empty and
	// neither field is filled.
	if	(getPostAccountField().isSelected() && getYesRadio().isSelected() &&
		getBankNameField().getText().equals("") && getBankCityField().getText().equals(""))
	    {
	    // The translation keys are resolved on each call through the Translator singleton, so the
	    // filled text follows the current language.
	    getBankNameField().setText(Translator.getInstance().translate("_TextPostName"));
	    getBankCityField().setText(Translator.getInstance().translate("_TextPostOrt"));
	    }
	}


    /* #########################################################################
    ###                     I M P L E M E N T: DocumentListener               ###
    ######################################################################### */
	@Override
	public void changedUpdate(DocumentEvent event) {
	}


	@Override
	public void insertUpdate(DocumentEvent event) {
	}


	@Override
	public void removeUpdate(DocumentEvent event) {
	}
	}
