/*
 * Provides the payment address page of the master data dialog: a Ja/Nein choice on whether the
 * address changed, plus account holder, IBAN, bank name and bank city. load and save move values
 * between these widgets and a StaticElementAccessor over the AppContext document, storing the
 * choice as two separate 1.0/0.0 flags. checkInput runs its checks in a fixed order and stops at
 * the first failure, showing a message and focusing the field concerned. Tab switches in the owner
 * dialog, and action events from the holder field, the city field and both choice buttons, all run
 * fillAccountHolder. That method copies the person's name into an empty holder field while Ja is
 * selected.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.dialogs.IbanField;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.ChoiceButton;
import ch.talterio.jfw.gui.ChoiceGroup;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.util.PathUtil;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Eingabemaske für die Stammdaten: Zahladresse
 */
public class PaymentAddressPanel extends BasePanel implements DocumentListener, ChangeListener, ActionListener {

    /**
     * Dialog, zu dem die Page gehört
     */
    private MasterDataDialog owner = null;
    private TextLabel labelBankCity = null;

    private TextLabel labelAccountHolder = null;

    private BasePanel bankNamePanel = null;

    private BasePanel bankCityPanel = null;

    private BasePanel accountHolderPanel = null;

    private InputField bankCityField = null;

    private InputField accountHolderField = null;

    private BasePanel mainPanel = null;

    private BasePanel addressChangedPanel = null;

    private TextLabel labelAddressChanged = null;

    /**
     * Both choice buttons are created with this one group.
     */
    private ChoiceGroup buttonGroup = null;

    private ChoiceButton yesBox = null;

    private ChoiceButton noBox = null;

    private TextLabel labelBankName = null;

    private InputField bankNameField = null;

    private BasePanel ibanPanel = null;

    private TextLabel labelIban = null;

    private IbanField ibanField = null;
    /**
     * The MDT_B and MDT_C keys used below are read through this accessor by load and written by
     * save.
     */
    private StaticElementAccessor settings = null;

    /**
     * Konstruktor
     * 
     * @param owner
     *            Dialog, zu dem die Page gehört
     */
	public PaymentAddressPanel(MasterDataDialog owner) {

		super();
        this.owner = owner;
        settings = new StaticElementAccessor(
                AppContext.getInstance().getDocument());
		initialize();
        initSizeConstraints();
        // Registering on the owner's tabs means every tab switch, including the one onto this
        // page, tries to prefill the account holder from names entered on other pages. The owner
        // and its tabs must already exist at this point.
        owner.getTabs().addChangeListener(this);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		FlowLayout flowLayout = new FlowLayout();

		this.setLayout(flowLayout);
		this.setOpaque(false);

		flowLayout.setAlignment(FlowLayout.LEFT);

		this.add(getMainPanel(), null);
	}

    /**
     * Widths are given in characters; the IBAN field gets no width here.
     */
    private void initSizeConstraints() {
        SizeUtil.setCharWidth(getBankNameField(), 40);
        SizeUtil.setCharWidth(getBankCityField(), 40);
        SizeUtil.setCharWidth(getAccountHolderField(), 40);
    }

    public void load() {

        // The two flags are read independently. J=1 checks Ja; then N=1 checks Nein and unchecks
        // Ja, so if both are 1, Nein wins. If neither is 1, the boxes are left as they are.
        if (settings.getNumber("MDT_BKontoaenderungJ") == 1) {
            getYesBox().setChecked(true);
            getNoBox().setChecked(false);
        }
        if (settings.getNumber("MDT_BKontoaenderungN") == 1) {
            getNoBox().setChecked(true);
            getYesBox().setChecked(false);
        }

        getIbanField().setValue(
                settings.getString("MDT_CIBAN"));
        getBankNameField().setValue(
                settings.getString("MDT_CNameBank"));
        getBankCityField().setValue(
                settings.getString("MDT_COrtBank"));
        getAccountHolderField().setValue(
                settings.getString("MDT_CKontoinhaber"));
    }

    public void save() {
        // Each flag mirrors one box. With Ja selected, the result is J=1.0 and N=0.0; with neither
        // selected, both are stored as 0.0.
        if(getYesBox().isSelected()) {
            settings.setNumber("MDT_BKontoaenderungJ", new Double(1.0));
        } else {
            settings.setNumber("MDT_BKontoaenderungJ", new Double(0.0));
        }
        if(getNoBox().isSelected()) {
            settings.setNumber("MDT_BKontoaenderungN", new Double(1.0));
        } else {
            settings.setNumber("MDT_BKontoaenderungN", new Double(0.0));
        }

        // Texts are stored as typed; no validation happens here, as that is done separately by
        // checkInput.
        settings.setString("MDT_CIBAN",
                getIbanField().getText());
        settings.setString("MDT_CNameBank",
                getBankNameField().getText());
        settings.setString("MDT_COrtBank",
                getBankCityField().getText());
        settings.setString("MDT_CKontoinhaber",
                getAccountHolderField().getText());
    }

    /**
     * Returns true only when AddressChangeDialog is shown and the user answers Ja, so that its
     * showDialog returns OK. Any other outcome gives false.
     */
    public boolean askAddressChange() {
        // Falls Bankdaten schon komplett sind, Frage nicht stellen
        if (!isBankDataComplete()) {
            // Frage Sachbearbeiter, ob er die Koordinaten geändert hat
            AddressChangeDialog changeDlg = new AddressChangeDialog(
                    getOwner());
            if (changeDlg.showDialog()==BaseDialog.OK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bank city is not part of this check. IBAN, bank name and account holder must all be
     * non-empty per PathUtil.isNotEmpty; for example, a filled IBAN and holder with an empty bank
     * name give false.
     */
    public boolean isBankDataComplete() {
        if (PathUtil.isNotEmpty(getIbanField().getText())
                && PathUtil.isNotEmpty(getBankNameField().getText())
                && PathUtil.isNotEmpty(getAccountHolderField().getText())) {
            return true;
        } else {
            return false;
        }        
    }

    /**
     * Focus is requested immediately, unlike in showErrorAndFocus, which defers it.
     */
    public void focusIban() {
        getIbanField().requestFocus();
    }

    private boolean showErrorAndFocus(final JComponent component, String details, String element) {
        // The element key selects the message, and details is passed as the single message
        // argument; every caller in this class passes an empty string.
        MessageUtil.showError(getOwner(), "_Stammdaten", element, new String[]{details});
        // invokeLater queues the focus request to run after the current event has been handled,
        // instead of during the error display.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocus();
            }
        });
        // Always false, so a check can return this call directly as its failure result.
        return false;
    }
    
    /**
     * getBankNamePanel.
     * 
     * @return BasePanel
     */
    private BasePanel getBankNamePanel() {

        if (bankNamePanel == null) {
            labelBankName = new TextLabel(
                    "_LblNameBank");
            // All four captions on this page are 16 characters wide, so the label columns of the
            // separate sub-panels match.
            SizeUtil.setCharWidth(labelBankName, 16);
            GridBagConstraints gridBagConstraintsNameBank = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsNameBankField = new GridBagConstraints();
            bankNamePanel = new BasePanel();
            bankNamePanel.setLayout(new GridBagLayout());
            bankNamePanel.setOpaque(false);

            gridBagConstraintsNameBank.gridx = 0;
            gridBagConstraintsNameBank.gridy = 1;
            gridBagConstraintsNameBank.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsNameBank.anchor = GridBagConstraints.WEST;

            gridBagConstraintsNameBankField.gridx = 1;
            gridBagConstraintsNameBankField.gridy = 1;
            gridBagConstraintsNameBankField.weightx = 1.0;
            gridBagConstraintsNameBankField.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsNameBankField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsNameBankField.insets = new Insets(2, 2, 2, 2);

            bankNamePanel.add(labelBankName, gridBagConstraintsNameBank);
            bankNamePanel.add(getBankNameField(), gridBagConstraintsNameBankField);
        }
        return bankNamePanel;
    }

    /**
     * getBankCityPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getBankCityPanel() {

        if (bankCityPanel == null) {
            labelBankCity = new TextLabel(
                    "_LblOrtBank");
            SizeUtil.setCharWidth(labelBankCity, 16);
            GridBagConstraints gridBagConstraintsBankCity = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsBankCityField = new GridBagConstraints();
            bankCityPanel = new BasePanel();
            bankCityPanel.setLayout(new GridBagLayout());
            bankCityPanel.setOpaque(false);

            gridBagConstraintsBankCity.gridx = 0;
            gridBagConstraintsBankCity.gridy = 0;
            gridBagConstraintsBankCity.anchor = GridBagConstraints.WEST;
            gridBagConstraintsBankCity.insets = new Insets(2, 2, 2, 2);

            gridBagConstraintsBankCityField.gridx = 1;
            gridBagConstraintsBankCityField.gridy = 0;
            gridBagConstraintsBankCityField.weightx = 1.0;
            gridBagConstraintsBankCityField.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsBankCityField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsBankCityField.insets = new Insets(2, 2, 2, 2);

            bankCityPanel.add(labelBankCity, gridBagConstraintsBankCity);
            bankCityPanel.add(getBankCityField(), gridBagConstraintsBankCityField);
        }
        return bankCityPanel;
    }

    /**
     * getAccountHolderPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getAccountHolderPanel() {

        if (accountHolderPanel == null) {
            labelAccountHolder = new TextLabel(
                    "_LblKontoinhaber");
            SizeUtil.setCharWidth(labelAccountHolder, 16);
            GridBagConstraints gridBagConstraintsAccountHolderField = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsAccountHolder = new GridBagConstraints();
            accountHolderPanel = new BasePanel();
            accountHolderPanel.setLayout(new GridBagLayout());
            accountHolderPanel.setOpaque(false);

            gridBagConstraintsAccountHolder.gridx = 0;
            gridBagConstraintsAccountHolder.gridy = 0;
            gridBagConstraintsAccountHolder.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsAccountHolder.anchor = GridBagConstraints.WEST;

            gridBagConstraintsAccountHolderField.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsAccountHolderField.gridx = 1;
            gridBagConstraintsAccountHolderField.gridy = 0;
            gridBagConstraintsAccountHolderField.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsAccountHolderField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsAccountHolderField.weightx = 1.0;

            accountHolderPanel.add(labelAccountHolder, gridBagConstraintsAccountHolder);
            accountHolderPanel.add(getAccountHolderField(), 
                    gridBagConstraintsAccountHolderField);
        }
        return accountHolderPanel;
    }

    /**
     * This method initializes bankCityField.
     * 
     * @return InputField
     */
    public InputField getBankCityField() {

        if (bankCityField == null) {
            
            // Backed by a LimitedDocument built with 35, like the holder and bank name fields.
            // Action events from this field run fillAccountHolder.
            bankCityField = new InputField(new LimitedDocument(35));
            bankCityField.addActionListener(this);
        }
        return bankCityField;
    }

    /**
     * This method initializes accountHolderField.
     * 
     * @return InputField
     */
    public InputField getAccountHolderField() {

        if (accountHolderField == null) {
            accountHolderField = new InputField(new LimitedDocument(35));
            // Action events here also run fillAccountHolder, which only writes while this field is
            // empty.
            accountHolderField.addActionListener(this);
        }
        return accountHolderField;
    }

    /**
     * getMainPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getMainPanel() {

        if (mainPanel == null) {
            mainPanel = new BasePanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.setOpaque(false);
            GridBagConstraints gridBagConstraintsMainDataPanel = new GridBagConstraints();
            // Page grid: row 0 holds the Ja/Nein panel across both columns, row 3 the holder
            // (column 0) and bank name (column 1), and row 4 the IBAN (column 0) and bank city
            // (column 1). Rows 1 and 2 hold nothing and take no height.
            gridBagConstraintsMainDataPanel.gridx = 0;
            gridBagConstraintsMainDataPanel.gridy = 0;
            gridBagConstraintsMainDataPanel.fill = GridBagConstraints.BOTH;
            gridBagConstraintsMainDataPanel.anchor = GridBagConstraints.WEST;
            gridBagConstraintsMainDataPanel.gridwidth = 2;
            mainPanel.add(getAddressChangedPanel(),
                    gridBagConstraintsMainDataPanel);

            GridBagConstraints gridBagConstraintsAccHolderPanel = new GridBagConstraints();
            gridBagConstraintsAccHolderPanel.gridx = 0;
            gridBagConstraintsAccHolderPanel.gridy = 3;
            gridBagConstraintsAccHolderPanel.anchor = GridBagConstraints.WEST;
            gridBagConstraintsAccHolderPanel.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(getAccountHolderPanel(),
                    gridBagConstraintsAccHolderPanel);

            GridBagConstraints gridBagConstraintsIban = new GridBagConstraints();
            gridBagConstraintsIban.gridx = 0;
            gridBagConstraintsIban.gridy = 4;
            gridBagConstraintsIban.fill = GridBagConstraints.BOTH;
            mainPanel.add(getIbanPanel(), gridBagConstraintsIban);

            GridBagConstraints gridBagConstraintsBankPanel = new GridBagConstraints();
            gridBagConstraintsBankPanel.gridx = 1;
            gridBagConstraintsBankPanel.gridy = 3;
            gridBagConstraintsBankPanel.fill = GridBagConstraints.BOTH;
            // The 20-pixel left inset separates the bank column from the holder and IBAN column.
            gridBagConstraintsBankPanel.insets = new Insets(0, 20, 0, 0);
            mainPanel.add(getBankNamePanel(), gridBagConstraintsBankPanel);

            GridBagConstraints gridBagConstraintsBankCityPanel = new GridBagConstraints();
            gridBagConstraintsBankCityPanel.gridx = 1;
            gridBagConstraintsBankCityPanel.gridy = 4;
            gridBagConstraintsBankCityPanel.fill = GridBagConstraints.BOTH;
            gridBagConstraintsBankCityPanel.insets = new Insets(0, 20, 0, 0);
            mainPanel.add(getBankCityPanel(), gridBagConstraintsBankCityPanel);
        }
        return mainPanel;
    }

    /**
     * This method initializes addressChangedPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getAddressChangedPanel() {

        if (addressChangedPanel == null) {
            GridBagConstraints gridBagConstraintsNoBox = new GridBagConstraints();
            labelAddressChanged = new TextLabel(
                    "_LblZahladresseGeaendert");
            GridBagConstraints gridBagConstraintsYesBox = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsAddressChangeLabel = new GridBagConstraints();
            addressChangedPanel = new BasePanel();
            addressChangedPanel.setLayout(new GridBagLayout());
            addressChangedPanel.setOpaque(false);

            gridBagConstraintsAddressChangeLabel.gridx = 0;
            gridBagConstraintsAddressChangeLabel.gridy = 0;
            gridBagConstraintsAddressChangeLabel.insets = new Insets(2, 0, 2,
                    2);
            gridBagConstraintsAddressChangeLabel.anchor = GridBagConstraints.WEST;
            gridBagConstraintsAddressChangeLabel.fill = GridBagConstraints.VERTICAL;
            gridBagConstraintsYesBox.gridx = 1;
            gridBagConstraintsYesBox.gridy = 0;
            gridBagConstraintsYesBox.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsNoBox.gridx = 2;
            gridBagConstraintsNoBox.gridy = 0;
            gridBagConstraintsNoBox.anchor = GridBagConstraints.WEST;
            gridBagConstraintsNoBox.insets = new Insets(2, 2, 2, 2);
            // weightx on the last cell gives it all the extra width, so with anchor WEST the
            // caption and both choices stay packed at the left.
            gridBagConstraintsNoBox.weightx = 1.0;
            addressChangedPanel.add(labelAddressChanged,
                    gridBagConstraintsAddressChangeLabel);
            addressChangedPanel.add(getYesBox(), gridBagConstraintsYesBox);
            addressChangedPanel.add(getNoBox(), gridBagConstraintsNoBox);
        }
        return addressChangedPanel;
    }

    /**
     * This method initializes yesBox.
     * 
     * @return ChoiceButton
     */
    public ChoiceButton getYesBox() {

        if (yesBox == null) {
            yesBox = new ChoiceButton("_Ja",
                    getButtonGroup());

            // Choosing Ja runs fillAccountHolder, since prefilling only happens while Ja is
            // selected.
            yesBox.addActionListener(this);

        }
        return yesBox;
    }

    /**
     * This method initializes bankNameField.
     * 
     * @return InputField
     */
    public InputField getBankNameField() {

        if (bankNameField == null) {
            // No action listener is added here, unlike for the holder and city fields, so action
            // events from the bank name field do not trigger the prefill.
            bankNameField = new InputField(new LimitedDocument(35));
        }
        return bankNameField;
    }

    /**
     * This method initializes noBox.
     * 
     * @return ChoiceButton
     */
    public ChoiceButton getNoBox() {

        if (noBox == null) {
            noBox = new ChoiceButton("_Nein",
                    getButtonGroup());
            noBox.addActionListener(this);
        }
        return noBox;
    }

    /**
     * This method initializes buttonGroup.
     * 
     * @return ChoiceGroup
     */
    private ChoiceGroup getButtonGroup() {

        if (buttonGroup == null) {
            buttonGroup = new ChoiceGroup();
        }
        return buttonGroup;
    }

    /**
     * The owner is the parent for AddressChangeDialog and for error messages, and it supplies the
     * kind, the tabs and the name pages.
     */
    public MasterDataDialog getOwner() {

        return this.owner;
    }

    /**
     * This method initializes ibanPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getIbanPanel() {

        if (ibanPanel == null) {
            GridBagConstraints gridBagConstraintsIbanField = new GridBagConstraints();
            gridBagConstraintsIbanField.fill = GridBagConstraints.BOTH;
            gridBagConstraintsIbanField.gridheight = 1;
            gridBagConstraintsIbanField.gridx = 1;
            gridBagConstraintsIbanField.gridy = 0;
            gridBagConstraintsIbanField.weightx = 1.0;
            gridBagConstraintsIbanField.insets = new Insets(2, 2, 2, 2);
            GridBagConstraints gridBagConstraintsIbanLabel = new GridBagConstraints();
            gridBagConstraintsIbanLabel.gridheight = 1;
            gridBagConstraintsIbanLabel.gridx = 0;
            gridBagConstraintsIbanLabel.gridy = 0;
            gridBagConstraintsIbanLabel.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsIbanLabel.anchor = GridBagConstraints.WEST;
            gridBagConstraintsIbanLabel.gridwidth = 1;

            labelIban = new TextLabel(
                    "_LblIBAN");
            SizeUtil.setCharWidth(labelIban, 16);

            ibanPanel = new BasePanel();
            ibanPanel.setOpaque(false);
            ibanPanel.setLayout(new GridBagLayout());
            ibanPanel.add(labelIban, gridBagConstraintsIbanLabel);
            ibanPanel.add(getIbanField(), gridBagConstraintsIbanField);
        }
        return ibanPanel;
    }

    /**
     * This method initializes ibanField.
     * 
     * @return IbanField
     */
    public IbanField getIbanField() {

        if (ibanField == null) {
            ibanField = new IbanField();            
            // The document callbacks below have empty bodies, so edits to the IBAN trigger nothing
            // in this panel.
            ibanField.getDocument().addDocumentListener(this);
        }
        return ibanField;
    }

    public void changedUpdate(DocumentEvent e) {}

    public void insertUpdate(DocumentEvent e) {}

    public void removeUpdate(DocumentEvent e) {}

    /**
     * Fired by the owner's tab pane on each tab change.
     */
    public void stateChanged(ChangeEvent e) {
        fillAccountHolder();
    }

    /**
     * Shared by the holder field, the city field and both choice buttons; the event source is not
     * checked.
     */
    public void actionPerformed(ActionEvent e) {
        fillAccountHolder();
    }

    private void fillAccountHolder() {
        String name = null;
        String firstName = null;
        // Kind 3 takes the name from the heirs page; every other kind takes it from the personal
        // data page.
        if (owner.getKind()==3) {
            name = owner.getHeirsPage().getNameField().getText();
            firstName = owner.getHeirsPage().getFirstNameField().getText();
        } else {
            name = owner.getPersonalData().getNameField().getText();
            firstName = owner.getPersonalData().getVornameField().getText();
        }
        // All four conditions must hold: both names non-empty, the holder field empty and Ja
        // selected. Text already in the holder field is therefore never overwritten. For first
        // name A and name B, the field becomes "A B".
        if (name != null && !name.equals("") 
                && firstName != null && !firstName.equals("") 
                && (getAccountHolderField().getText()==null
                        || getAccountHolderField().getText().equals(""))
                && getYesBox().isSelected()) {
            getAccountHolderField().setText(firstName + " " + name);
        }
    }
    
    /**
     * Checks in order: a choice is mandatory, and Nein with an empty IBAN passes at once.
     * Otherwise the IBAN must exist when Ja is chosen, begin with CH or LI, be neither special nor
     * bank-clearing, and pass isValidIban. Bank name and holder are required only with Ja.
     */
    public boolean checkInput() {
        if (!getYesBox().isSelected() && !getNoBox().isSelected()) {
            return showErrorAndFocus(getNoBox(),
                    "", "_ZahlAdresseAenderung");
        }
        // With Nein and a non-empty IBAN, the IBAN checks below still apply, but the bank name and
        // holder checks do not.
        if (getNoBox().isSelected() && !PathUtil.isNotEmpty(getIbanField().getText())) {
            return true;
        }
        if (getYesBox().isSelected()
                && !PathUtil.isNotEmpty(getIbanField().getText())) {
            return showErrorAndFocus(getIbanField(),
                    "", "_IBANEmpty");
        }
        // startsWith is case-sensitive, so an IBAN typed with a lower-case ch prefix fails here.
        if (!getIbanField().getText().startsWith("CH")
                && !getIbanField().getText().startsWith("LI")) {
            return showErrorAndFocus(getIbanField(),
                    "", "_IBAN_CH");
        }
        if (getIbanField().isSpecialIban()) {
            return showErrorAndFocus(getIbanField(),
                    "", "_IBAN_QR");
        }
        if (getIbanField().isBankClearingIban()) {
            return showErrorAndFocus(getIbanField(),
                    "", "_IBAN_Raiffeisen");
        }
        if (!getIbanField().isValidIban()) {
            return showErrorAndFocus(getIbanField(), 
                    "", "_IBAN_Modulo");
        }
        // Reached only after all IBAN checks have passed; with Nein, an empty bank name is
        // accepted.
        if (getBankNameField().getText().isEmpty()
                && getYesBox().isSelected()) {
            return showErrorAndFocus(getBankNameField(),
                    "", "_ZahlAdresseBankEmpty");
        }
        if (getAccountHolderField().getText().isEmpty()
                && getYesBox().isSelected()) {
            return showErrorAndFocus(getAccountHolderField(),
                    "", "_ZahlAdresseKontoinhaberEmpty");
        }
        // Reached when every applicable check has passed, for example Nein with a valid CH IBAN
        // and empty bank fields.
        return true;
    }

    /** The payment address is asked for kinds 1 and 3 only (as the dialog shows the page). */
    public boolean isRequired() {
        // Evaluated on each call, so it follows the owner's current kind; kind 2, for example,
        // gives false.
        return getOwner().getKind() == 1 || getOwner().getKind() == 3;
    }
}
