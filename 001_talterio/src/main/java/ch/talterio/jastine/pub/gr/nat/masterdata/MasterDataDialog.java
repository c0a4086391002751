/*
 * Edits master data in a modal wizard dialog whose layout, validation and save steps all branch on
 * a kind read from the store field "MDT_NArt". Kind 3 gets a layout with heirs, decedent,
 * municipality, password and payment panels. Other kinds get person and partner panels, with a
 * payment panel added for kind 1 and a third duty tab for every kind except 3 and 5. Panels are
 * created lazily through getters, and loading happens as the tab pane is first built. One
 * ItemListener, wired recursively across the component tree, keeps the enable and editable state
 * of linked controls in step. The forward and back actions validate the tabs in a fixed order,
 * then call save(), which writes the panels and the recipient flags back into the store.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.nat.resource.TransmissionData;
import ch.talterio.jfw.TextProvider;
import ch.talterio.jfw.license.LicenseProperties;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.RadioButton;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TabbedPane;
import ch.talterio.jfw.gui.Validatable;
import ch.talterio.jfw.gui.WizardDialog;
import ch.talterio.jfw.util.date.SimpleDate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class MasterDataDialog extends WizardDialog implements ItemListener {

    /**
     * Reference date of the tax year.
     */
    public static final SimpleDate TAX_YEAR_DATE = new SimpleDate(ProductConstants.CURRENT_YEAR, Calendar.JANUARY, 1);

    /**
     * Holds the kind read from "MDT_NArt" in the constructor. It must be set before initContent
     * runs, because getTabs, getPersonalPanel, save and validatePages all branch on it.
     */
    private int kind = 0;
    protected boolean modified = false;
    /**
     * Set when "MDT_BUebernommen" equals 1. While it is set, onForward saves even without edits
     * and even when validation failed. save() clears it both here and in the store.
     */
    private boolean takenOver = false;
    /**
     * When true, save() asks AppContext to rebind its data, but only if a main window exists.
     */
    private boolean notifyOnSave = false;

    /**
     * Starts at -1, so the first call to getYear falls back to the stored year.
     */
    private int year = -1;

    private TabbedPane tabs = null;
    private BasePanel personalPanel = null;
    private BasePanel contactTab = null;
    private BasePanel durationPanel = null;
    private BasePanel recipientPanel = null;

    private PersonPanel personalData = null;
    private SpouseConkubinatPanel periodPage = null;

    private NamePanel auxPage = null;
    private DecedentPage decedentPage = null;
    private ObligatoryNamePanel heirsPage = null;
    private MunicipalityPanel ancillaryPage = null;
    private PasswordPanel supplementPage = null;
    private RepresentativePanel representativePage = null;
    private RueckfrageAddressPanel separateAddressPage = null;
    private PaymentAddressPanel paymentAddressPage = null;
    private MinorTaxPanel dutyPage = null;
    private BasePanel personalLayoutPanel = null;
    private BasePanel familyPanel = null;
    private BasePanel heirGroupPanel = null;
    private BasePanel decedentPanel = null;
    private BasePanel proxyPanel = null;
    private BasePanel separatePanel = null;
    private BasePanel paymentPanel = null;

    private ButtonGroup recipientGroup = null;
    private RadioButton taxpayerRadio = null;
    private RadioButton representativeRadio = null;
    private RadioButton separateRadio = null;

    private StaticElementAccessor taxData = null;
    private TransmissionData appSettings = null;

    private ScrollPane scrollPane = null;

    /**
     * Dialog for editing the master data.
     *
     * @param owner owning frame
     */
    public MasterDataDialog(Frame owner) {
        // Builds a modal dialog with an empty title, then replaces the title with the localized
        // one.
        super(owner, "", true);
        setTitle(buildTitle());
        setResizable(false);

        // Both accessors wrap the same data store: taxData handles the master data fields, and
        // appSettings supplies the tax type that onForward checks.
        taxData = new StaticElementAccessor(AppContext.getInstance().getDataStore());
        appSettings = new TransmissionData(AppContext.getInstance().getDataStore());

        kind = taxData.getIntField("MDT_NArt");

        if (taxData.getIntField("MDT_BUebernommen") == 1) {
            takenOver = true;
        }
        // Builds the whole tree through getScrollPane and getTabs. Because every tab panel is
        // created eagerly here, each panel's loadData or load call runs during construction.
        initContent();
        setButtonMode(OK | CANCEL);
        pack();

        // Listeners are attached only after content is built and loaded. State changes made while
        // restoring stored values therefore never reach itemStateChanged. Calling this a second
        // time would attach this listener twice and deliver every event twice.
        registerListeners(getContentPane());
    }

    /**
     * Joins the text for key "_StammdatenAm31.12", the current product year, " / " and the text
     * for "_EndeDerSteuerpflicht" into one title string.
     */
    private String buildTitle() {
        TextProvider texts = TextProvider.getInstance();
        StringBuffer buf = new StringBuffer(texts.getText("_StammdatenAm31.12"));
        buf.append(ProductConstants.CURRENT_YEAR);
        buf.append(" / ");
        buf.append(texts.getText("_EndeDerSteuerpflicht"));
        return buf.toString();
    }

    private void initContent() {
        setContentPane(getScrollPane());
        // Overrides the setResizable(false) from the constructor, so the dialog ends up resizable.
        // enableFields must come after the content pane is set because it reaches into panels
        // created by the tab pane.
        setResizable(true);
        enableFields();
    }

    /**
     * Returns the scroll pane holding the tabs, creating it on first use.
     *
     * @return the scroll pane
     */
    private ScrollPane getScrollPane() {
        // Created once and wraps the tab pane, so isDirty in onForward can check every tab through
        // this one root.
        if (scrollPane == null) {
            scrollPane = new ScrollPane();
            scrollPane.setBorder(null);
            scrollPane.setOpaque(false);
            scrollPane.setViewportView(getTabs());
        }
        return scrollPane;
    }

    public boolean onBack() {
        // Returns true, which lets the dialog close, in two cases. Either the workflow's save
        // confirmation passes with no pending save, or a pending save is validated, saved and then
        // resolved by the workflow. If any step fails, it returns false and the dialog stays open.
        boolean result = false;
        if (Workflow.getInstance().confirmSave()) {
            if (Workflow.getInstance().isPendingSave()) {
                if (validatePages()) {
                    save();
                    if (Workflow.getInstance().resolvePendingSave()) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onCancel() {
        // Cancel follows exactly the same confirmation and pending-save path as going back.
        return onBack();
    }

    @Override
    public boolean onForward() {

        // ok turns false on a failed validation or on any correction prompt, and that later
        // decides whether the workflow is asked to resolve the save.
        boolean ok = true;
        int correctionIndex = 0;

        if (!validatePages()) {
            ok = false;
        }
        if (ok) {
            boolean ahvCorrected = false;
            // The AHV overwrite prompt is skipped when the tax type is "1e". A true answer sends
            // the user to the first tab. The focus request is queued with invokeLater so it runs
            // after the tab switch has been processed.
            if (!"1e".equals(appSettings.getTaxType()) && getPersonalData().askOverwriteConfirm()) {
                ahvCorrected = true;
                correctionIndex = 0;
                getTabs().setSelectedIndex(correctionIndex);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getPersonalData().focusAhvField();
                    }
                });
                ok = false;
            }

            if ((kind == 1) || (kind == 3)) {
                correctionIndex = 0;
                // This runs only when the AHV prompt did not already send the user back, so at
                // most one correction prompt is shown per forward step. The payment address is
                // laid out on the first tab for both kinds.
                if (!ahvCorrected && getPaymentAddressPage().askAddressChange()) {
                    getTabs().setSelectedIndex(correctionIndex);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            getPaymentAddressPage().focusIban();
                        }
                    });
                    ok = false;
                }
            }
        }

        // Saves when the tree is dirty and every check passed, or whenever takenOver is set. In
        // the second case save() runs even though ok may be false, which writes the data and
        // clears the taken-over flag.
        if ((isDirty(getScrollPane()) && ok) || takenOver) {

            save();
            // Only a successful step on an active current form goes further. If the license
            // property "Community" is "false", the save is marked pending and the workflow's
            // resolution becomes the return value. Any other value leaves ok true.
            if (ok && (Start.getInstance().getCurrentForm().isActive())) {
                String showPending = LicenseProperties.getInstance().getProperty("Community");
                if (showPending.equals("false")) {
                    Workflow.getInstance().setPendingSave(true);
                    if (Workflow.getInstance().resolvePendingSave()) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }

    @Override
    public boolean onOk() {
        // OK behaves exactly like a forward step, including validation, correction prompts and
        // saving.
        return onForward();
    }

    public int getKind() {
        return kind;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {

        if (evt.getSource() instanceof ComboBox ) {
            // A new civil status selection updates the partner panel's state and refreshes the
            // duty page. Only SELECTED events act, so the DESELECTED event a combo box fires for
            // the old item is ignored.
            if (evt.getSource().equals(getPersonalData().getZivilstandCombo()) && evt.getStateChange() == ItemEvent.SELECTED) {
                refreshScope();
                getDutyPage().refresh();
            } else if ((evt.getSource().equals(getDutyPage().getEreignis1Art())
                    || evt.getSource().equals(getDutyPage().getEreignis2Art())
                    || evt.getSource().equals(getDutyPage().getFrauEreignis1Art())
                    || evt.getSource().equals(getDutyPage().getFrauEreignis2Art()))
                    && evt.getStateChange() == ItemEvent.SELECTED) {
                // Changes to the four event-type combos on the duty page are passed on together
                // with their source, so the page can tell which one changed.
                getDutyPage().onChange(evt.getSource());
            }
        }

        if (evt.getSource() instanceof CheckBox) {
            if (evt.getSource().equals(getPeriodPage().getScopeCheckBox())) {
                refreshScope();
            }
            if (evt.getSource().equals(getDutyPage().getUnterjaehrigBox())) {
                getDutyPage().onChange(evt.getSource());
            }

            //Payment address
            if ((kind == 1) || (kind == 3)) {
                setPaymentRadiosEnabled(true);
                if (evt.getSource().equals(getPaymentAddressPage().getYesBox()) && evt.getStateChange() == ItemEvent.SELECTED) {
                    setPaymentRadiosEnabled(false);
                }
                if (evt.getSource().equals(getPaymentAddressPage().getNoBox()) && evt.getStateChange() == ItemEvent.SELECTED) {
                    setPaymentRadiosEnabled(false);
                }

                if (getPaymentAddressPage().getYesBox().isSelected() || getPaymentAddressPage().getNoBox().isSelected()) {
                    setPaymentRadiosEnabled(false);
                }

                //Check selected representative
                if (evt.getSource().equals(getPaymentAddressPage().getYesBox())) {
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        setRepresentativeFieldsEnabled(true);
                    } else {
                        setRepresentativeFieldsEnabled(false);
                    }
                } else if (evt.getSource().equals(getPaymentAddressPage().getNoBox())) {
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        setRepresentativeFieldsEnabled(false);
                    } else {
                        if (!getPaymentAddressPage().getYesBox().isSelected()) {
                            setRepresentativeFieldsEnabled(false);
                        }
                    }
                }
            }

            // Runs for every checkbox event, whatever its source, and recomputes the lock the same
            // way as the payment pair. The two personal options stay editable only while neither
            // is selected.
            setPersonalRadiosEnabled(true);
            if (evt.getSource().equals(getPersonalData().getFirstPersonalOption()) && evt.getStateChange() == ItemEvent.SELECTED) {
                setPersonalRadiosEnabled(false);
            }
            if (evt.getSource().equals(getPersonalData().getSecondPersonalOption()) && evt.getStateChange() == ItemEvent.SELECTED) {
                setPersonalRadiosEnabled(false);
            }

            if (getPersonalData().getFirstPersonalOption().isSelected() || getPersonalData().getSecondPersonalOption().isSelected()) {
                setPersonalRadiosEnabled(false);
            }

            // Applies the same recompute-then-lock rule to the two scope options on the partner
            // panel.
            setScopeRadiosEnabled(true);
            if (evt.getSource().equals(getPeriodPage().getFirstScopeOption()) && evt.getStateChange() == ItemEvent.SELECTED) {
                setScopeRadiosEnabled(false);
            }
            if (evt.getSource().equals(getPeriodPage().getSecondScopeOption()) && evt.getStateChange() == ItemEvent.SELECTED) {
                setScopeRadiosEnabled(false);
            }

            if (getPeriodPage().getFirstScopeOption().isSelected() || getPeriodPage().getSecondScopeOption().isSelected()) {
                setScopeRadiosEnabled(false);
            }
        }

        //Activate or deactivate recipient fields
        if (evt.getSource() instanceof RadioButton) {
            // Each recipient radio enables only the detail page it belongs to. Only SELECTED
            // events act, because the ButtonGroup also fires a deselection for the radio that was
            // previously chosen.
            if (evt.getSource().equals(getTaxpayerRadio()) && evt.getStateChange() == ItemEvent.SELECTED) {
                getRepresentativePage().setFieldsEnabled(false);
                getSeparateAddressPage().setFieldsEnabled(false);
            }
            if (evt.getSource().equals(getRepresentativeRadio()) && evt.getStateChange() == ItemEvent.SELECTED) {
                getRepresentativePage().setFieldsEnabled(true);
                getSeparateAddressPage().setFieldsEnabled(false);
            }
            if (evt.getSource().equals(getSeparateRadio()) && evt.getStateChange() == ItemEvent.SELECTED) {
                getRepresentativePage().setFieldsEnabled(false);
                getSeparateAddressPage().setFieldsEnabled(true);
            }
        }
    }

    private void refreshScope() {
        // Passes isSpecialKind, which is true for civil status codes 2 and 6, together with the
        // kind to the partner panel.
        if (isSpecialKind()) {
            getPeriodPage().setKonkubinatState(true, kind);
        } else {
            getPeriodPage().setKonkubinatState(false, kind);
        }
    }

    //Add ItemListener to all checkboxes, radio buttons and combo boxes
    private void registerListeners(Container c) {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JCheckBox) {
                ((JCheckBox) comps[i]).addItemListener(this);
            } else if (comps[i] instanceof JRadioButton) {
                ((JRadioButton) comps[i]).addItemListener(this);
            } else if (comps[i] instanceof JComboBox) {
                ((JComboBox) comps[i]).addItemListener(this);
            } else if (comps[i] instanceof JPanel || comps[i] instanceof JTabbedPane || comps[i] instanceof JScrollPane || comps[i] instanceof JViewport) {
                // Recursion descends only into JPanel, JTabbedPane, JScrollPane and JViewport.
                // Controls nested inside other container types are not wired to this listener.
                registerListeners((Container) comps[i]);
            }
        }
    }

    private void save() {
        String displayName = "";
        // Kind 3 saves the duty page plus the heirs, municipality, decedent and password pages,
        // and takes the display name from the heirs page. Every other kind saves the duty page
        // plus the person and partner pages, and takes the name from the person panel.
        switch (kind) {
            case 3:
                getDutyPage().saveValues();
                getHeirsPage().storeData();
                getAncillaryPage().save();
                getDecedentPage().save();
                getSupplementPage().save();
                displayName = getHeirsPage().getDisplayName();
                Start.getInstance().getFormsMenu();
                break;
            default:
                getDutyPage().saveValues();
                getPersonalData().saveData();
                getPeriodPage().saveFields();
                displayName = getPersonalData().getDisplayName();
                Start.getInstance().getFormsMenu();
                break;
        }

        //Save transmission data
        taxData.setField("MDT_NSofTaxJahr", new Double(2021.0));
        // The display name chosen by the branch above is stored, so it comes from the heirs page
        // for kind 3 and from the person panel otherwise.
        taxData.setField("MDT_CTaxDisplayName", displayName);

        // These three pages are saved for every kind. This includes the payment address page,
        // which is only laid out for kinds 1 and 3 but is loaded for all kinds in getContactTab.
        getRepresentativePage().save();
        getSeparateAddressPage().save();
        getPaymentAddressPage().save();

        // Writes the three recipient flags as Double values, with exactly one of them set to 1. If
        // no radio is selected, none of the flags is written, so the stored values stay unchanged.
        if (getTaxpayerRadio().isSelected()) {
            taxData.setField("MDT_BRueckStpfl", new Double(1));
            taxData.setField("MDT_BRueckVertreter", new Double(0));
            taxData.setField("MDT_BRueckSeparat", new Double(0));
        } else if (getRepresentativeRadio().isSelected()) {
            taxData.setField("MDT_BRueckStpfl", new Double(0));
            taxData.setField("MDT_BRueckVertreter", new Double(1));
            taxData.setField("MDT_BRueckSeparat", new Double(0));
        } else if (getSeparateRadio().isSelected()) {
            taxData.setField("MDT_BRueckStpfl", new Double(0));
            taxData.setField("MDT_BRueckVertreter", new Double(0));
            taxData.setField("MDT_BRueckSeparat", new Double(1));
        }
        // Clearing the flag in memory and in the store means later forward steps save only when
        // something is dirty.
        takenOver = false;
        taxData.setField("MDT_BUebernommen", new Double(0));

        if (isNotifyOnSave()) {
            if (Start.getInstance().getMainWindow() != null) {
                AppContext.getInstance().rebindData();
            }
        }
    }

    private boolean validateContainer(final Container cont) {

        boolean result = true;

        // A null container counts as valid. This is how validatePages passes the duty tab for
        // kinds 3 and 5, where durationPanel is never created.
        if (cont == null) {
            return result;
        }

        Component[] comps = cont.getComponents();
        // Walks the tree depth first and stops at the first Validatable that rejects its input.
        // For example, with a valid field followed by an invalid one, the second shows its error,
        // focus is queued for it, the loop breaks and false is returned, so later siblings are not
        // checked. Children of a Validatable are never visited.
        for (int i = 0; i < comps.length; i++) {
            final Component c = comps[i];
            if (c instanceof Validatable) {
                if (!((Validatable) c).isInputValid()) {
                    ((Validatable) c).showValidationError();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            c.requestFocus();
                        }
                    });
                    result = false;
                    break;
                }
            } else if (c instanceof Container) {
                result = validateContainer((Container) c);
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }

    private void enableFields() {

        // Because enable is always true here, every listed field is made editable once, right
        // after construction.
        boolean enable = true;

        getPersonalData().getNameField().setEditable(enable);
        getPersonalData().getVornameField().setEditable(enable);
        getPersonalData().getStreetField().setEditable(enable);
        getPersonalData().getAddressPanel().getZipField().setEditable(enable);
        getPersonalData().getAddressPanel().getCityField().setEditable(enable);
        getPersonalData().getGeburtsdatumField().setEditable(enable);
        getPersonalData().getRegisterNrField().setEditable(enable);

        getPeriodPage().getNameField().setEditable(enable);
        getPeriodPage().getFirstNameField().setEditable(enable);
        getPeriodPage().getBirthDateField().setEditable(enable);
        getPeriodPage().getIncomePanel().getInputField().setEditable(enable);

        // For kind 5 the civil status and confession combos and the partner's confession field
        // keep whatever editable state their panels gave them.
        if (kind != 5) {
            getPersonalData().getZivilstandCombo().setEditable(enable);
            getPersonalData().getKonfessionCombo().setEditable(enable);
            getPeriodPage().getConfessionField().setEditable(enable);
        }

        getHeirsPage().getNameField().setEditable(enable);
        getHeirsPage().getFirstNameField().setEditable(enable);
        getHeirsPage().getAddressPanel().getStreetField().setEditable(enable);
        getHeirsPage().getAddressPanel().getZipField().setEditable(enable);
        getHeirsPage().getAddressPanel().getCityField().setEditable(enable);
        getDecedentPage().getBirthDateField().setEditable(enable);
        getDecedentPage().getNameField().setEditable(enable);
        getDecedentPage().getFirstNameField().setEditable(enable);
        getDecedentPage().getBirthDateField().setEditable(enable);
        getDecedentPage().getDeathDateField().setEditable(enable);
        getAncillaryPage().getInputField().setEditable(enable);

        //Contact Fields
        getSeparateAddressPage().getContactPanel().getPhoneField().setEditable(enable);
        getSeparateAddressPage().getContactPanel().getMobileField().setEditable(enable);
        getSeparateAddressPage().getContactPanel().getFaxField().setEditable(enable);
        getSeparateAddressPage().getContactPanel().getEmailField().setEditable(enable);
        getRepresentativePage().getContactPanel().getPhoneField().setEditable(enable);
        getRepresentativePage().getContactPanel().getMobileField().setEditable(enable);
        getRepresentativePage().getContactPanel().getFaxField().setEditable(enable);
        getRepresentativePage().getContactPanel().getEmailField().setEditable(enable);

        // Each option pair is unlocked only while neither option is selected. If one is already
        // chosen, the pair is left as the panel set it, which matches the locking rule in
        // itemStateChanged.
        if (!getPersonalData().getFirstPersonalOption().isSelected() && !getPersonalData().getSecondPersonalOption().isSelected()) {
            setPersonalRadiosEnabled(enable);
        }
        if (!getPeriodPage().getFirstScopeOption().isSelected() && !getPeriodPage().getSecondScopeOption().isSelected()) {
            setScopeRadiosEnabled(enable);
        }

        //Payment
        if (((kind == 1) || (kind == 3))) {
            if (!getPaymentAddressPage().getYesBox().isSelected() && !getPaymentAddressPage().getNoBox().isSelected()) {
                setPaymentRadiosEnabled(enable);
            }
        }
    }

    private void setRepresentativeFieldsEnabled(boolean enable) {
        // Toggles editability, not enablement, of the payment page's account holder, IBAN and bank
        // name fields.
        getPaymentAddressPage().getAccountHolderField().setEditable(enable);
        getPaymentAddressPage().getIbanField().setEditable(enable);
        getPaymentAddressPage().getBankNameField().setEditable(enable);
    }

    private void setPaymentRadiosEnabled(boolean enable) {
        getPaymentAddressPage().getYesBox().setEditable(enable);
        getPaymentAddressPage().getNoBox().setEditable(enable);
    }

    private void setPersonalRadiosEnabled(boolean enable) {
        getPersonalData().getFirstPersonalOption().setEditable(enable);
        getPersonalData().getSecondPersonalOption().setEditable(enable);
    }

    private void setScopeRadiosEnabled(boolean enable) {
        getPeriodPage().getFirstScopeOption().setEditable(enable);
        getPeriodPage().getSecondScopeOption().setEditable(enable);
    }

    /**
     * Checks the three tab roots for generic Validatable errors in tab order, selects the first
     * failing tab and returns at once. After that come the kind-specific page checks, and the
     * recipient pages are checked last, only if everything before them passed.
     */
    private boolean validatePages() {

        boolean ok = true;

        if (!validateContainer(personalPanel)) {
            ok = false;
            getTabs().setSelectedIndex(0);
            return ok;
        }
        if (!validateContainer(contactTab)) {
            ok = false;
            getTabs().setSelectedIndex(1);
            return ok;
        }
        if (!validateContainer(durationPanel)) {
            ok = false;
            getTabs().setSelectedIndex(2);
            return ok;
        }

        //Call validation routines of pages
        switch (kind) {
            case 3:
                // These checks short-circuit, so once one fails the remaining pages are not
                // validated in this step. The first tab is selected because all of these pages sit
                // on it for kind 3.
                if (!getHeirsPage().validateFields() || !getAncillaryPage().validateMunicipality() || !getDecedentPage().validateFields() || !getSupplementPage().isComplete()) {
                    ok = false;
                    getTabs().setSelectedIndex(0);
                    break;
                }

                if (!getPaymentAddressPage().checkInput()) {
                    ok = false;
                    getTabs().setSelectedIndex(0);
                }
                break;
            default:
                // A failing duty page sends the user to the third tab, and the person and partner
                // checks are skipped for this step.
                if (!getDutyPage().validateInput()) {
                    ok = false;
                    getTabs().setSelectedIndex(2);
                    break;
                }

                // Both the person and partner checks receive the kind, so their required fields
                // can differ between kinds.
                if (!getPersonalData().checkRequiredFields(kind) || !getPeriodPage().validateInput(kind)) {
                    ok = false;
                    getTabs().setSelectedIndex(0);
                    break;
                }
                if (kind == 1 || kind == 3) {
                    if (!getPaymentAddressPage().checkInput()) {
                        ok = false;
                        getTabs().setSelectedIndex(0);
                    }
                }
                break;
        }

        if (ok) {
            // Runs only after all earlier checks passed. A failure selects the second tab, where
            // both recipient detail pages live.
            if (!getRepresentativePage().validateInput() || !getSeparateAddressPage().validateInput()) {
                ok = false;
                getTabs().setSelectedIndex(1);
            }
        }

        return ok;
    }

    public TabbedPane getTabs() {
        // Tab titles are passed as text keys. Adding the tabs also builds their panels, which
        // loads the stored data. The third tab exists only when the kind is neither 3 nor 5, so
        // only two tabs exist for those kinds.
        if (tabs == null) {
            tabs = new TabbedPane();
            tabs.addTab("_TabPersonalien", null, this.getPersonalPanel(), null);
            tabs.addTab("_TabVertreterRueckfrageZahladresse", null, this.getContactTab(), null);
            if (kind != 5 && kind != 3) {
                tabs.addTab("_TabAngabenDauerSteuerpflicht", null, this.getDurationPanel(), null);
            } else {
                // When called from the constructor, takenOver is already set at this point,
                // because the flag is read from the store before initContent().
                getDutyPage().setTakenOver(takenOver);
            }
        }
        return tabs;
    }

    public BasePanel getPersonalPanel() {
        // The layout is built before the pages load their data, and loading happens only once, on
        // first creation.
        if (personalPanel == null) {
            personalPanel = new BasePanel();
            ScrollPane scroll = new ScrollPane();
            switch (kind) {
                case 3:
                    scroll.setOpaque(false);
                    scroll.setBorder(null);
                    scroll.setViewportView(buildFamilyPanel());
                    scroll.getViewport().setOpaque(false);
                    personalPanel.add(scroll);
                    getHeirsPage().loadData();
                    getAncillaryPage().loadData();
                    getDecedentPage().loadData();
                    getSupplementPage().loadData();
                    break;
                default:
                    scroll.setOpaque(false);
                    scroll.setBorder(null);
                    scroll.setViewportView(buildPersonalPanel());
                    scroll.getViewport().setOpaque(false);
                    personalPanel.add(scroll);

                    getPersonalData().loadData();
                    getPeriodPage().loadData();

                    // Runs after both pages have loaded, so the partner state matches the civil
                    // status that was just restored.
                    refreshScope();

                    break;
            }
        }
        return personalPanel;
    }

    public PersonPanel getPersonalData() {
        if (personalData == null) {
            // Like the other page getters, this creates the page once with this dialog as its
            // owner and then returns the same instance.
            personalData = new PersonPanel(this);
        }
        return personalData;
    }

    /** The partner (spouse / concubine) panel: the period page. */
    public SpouseConkubinatPanel getPartnerPanel() {
        return getPeriodPage();
    }

    public SpouseConkubinatPanel getPeriodPage() {
        if (periodPage == null) {
            periodPage = new SpouseConkubinatPanel(this);
        }
        return periodPage;
    }

    public PasswordPanel getSupplementPage() {
        if (supplementPage == null) {
            supplementPage = new PasswordPanel(this);
        }
        return supplementPage;
    }

    private BasePanel buildPersonalPanel() {
        if (personalLayoutPanel == null) {
            personalLayoutPanel = new BasePanel();

            personalLayoutPanel.setLayout(new GridBagLayout());
            GridBagConstraints constr = new GridBagConstraints();

            // Person data goes in column 1 and partner data in column 2 of row 1. The 10-pixel
            // right inset on the first column keeps the two apart, and the partner gets no right
            // inset.
            constr.insets = new Insets(0, 0, 5, 10);
            constr.anchor = GridBagConstraints.WEST;
            constr.fill = GridBagConstraints.BOTH;

            constr.gridx = 1;
            constr.gridy = 1;
            personalLayoutPanel.add(getPersonalData(), constr);

            constr.gridx = 2;
            constr.insets = new Insets(0, 0, 5, 0);
            personalLayoutPanel.add(getPeriodPage(), constr);

            // Only kind 1 places the payment panel here, on row 2 across both columns. Kind 3
            // places it in the family layout instead.
            if (kind == 1) {
                constr.gridx = 1;
                constr.gridy = 2;
                constr.gridwidth = 2;
                constr.insets = new Insets(0, 0, 0, 0);
                personalLayoutPanel.add(buildPaymentPanel(), constr);
            }
        }
        return personalLayoutPanel;
    }

    private BasePanel getHeirGroupPanel() {
        if (heirGroupPanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            heirGroupPanel = new BasePanel();
            heirGroupPanel.setLayout(layout);
            heirGroupPanel.setOpaque(false);

            heirGroupPanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleAngabenZurErbengemeinschaft"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));
            // Wraps the heirs page in a left-aligned, transparent panel under a localized titled
            // border.
            heirGroupPanel.add(getHeirsPage(), null);
        }
        return heirGroupPanel;
    }

    public NamePanel getAuxPage() {
        if (auxPage == null) {
            auxPage = new NamePanel(this);
        }
        return auxPage;
    }

    public ObligatoryNamePanel getHeirsPage() {
        if (heirsPage == null) {
            heirsPage = new ObligatoryNamePanel(this);
        }
        return heirsPage;
    }

    public MunicipalityPanel getAncillaryPage() {
        if (ancillaryPage == null) {
            ancillaryPage = new MunicipalityPanel(this);
        }
        return ancillaryPage;
    }

    /**
     * Places heirs and decedent on row 0, municipality and password on row 1, and payment on row 2
     * across both columns. Only row 0 has a nonzero weighty (0.75), so all extra vertical space
     * goes to that row.
     */
    private BasePanel buildFamilyPanel() {
        if (familyPanel == null) {
            GridLayout layout = new GridLayout();
            layout.setRows(2);
            layout.setColumns(2);
            layout.setHgap(5);

            familyPanel = new BasePanel();

            familyPanel.setLayout(new GridBagLayout());
            GridBagConstraints constr = new GridBagConstraints();
            constr.ipadx = 5;
            constr.ipady = 5;
            constr.fill = GridBagConstraints.BOTH;
            constr.weighty = 0.75;

            constr.gridx = 0;
            constr.gridy = 0;
            familyPanel.add(getHeirGroupPanel(), constr);

            constr.gridx = 1;
            constr.gridy = 0;
            familyPanel.add(buildDecedentPanel(), constr);

            constr.weighty = 0;

            constr.gridx = 0;
            constr.gridy = 1;
            familyPanel.add(getAncillaryPage(), constr);

            constr.gridx = 1;
            constr.gridy = 1;
            familyPanel.add(getSupplementPage(), constr);

            constr.gridx = 0;
            constr.gridy = 2;
            constr.gridwidth = 2;
            familyPanel.add(buildPaymentPanel(), constr);

        }
        return familyPanel;
    }

    private BasePanel getContactTab() {
        // Builds the tab holding the three recipient choices and their detail pages, then restores
        // their stored state.
        if (contactTab == null) {
            contactTab = new BasePanel();
            contactTab.setLayout(new GridBagLayout());
            GridBagConstraints constr = new GridBagConstraints();
            constr.anchor = GridBagConstraints.NORTHWEST;

            constr.weightx = 1;
            constr.weighty = 1;
            constr.insets = new Insets(5, 5, 0, 0);

            ScrollPane scroll = new ScrollPane();
            scroll.setOpaque(false);
            scroll.setBorder(null);
            // buildRecipientPanel runs first, so the radios are already in their ButtonGroup when
            // their stored states are restored.
            scroll.setViewportView(buildRecipientPanel());
            scroll.getViewport().setOpaque(false);

            contactTab.add(scroll, constr);

            getTaxpayerRadio().setChecked(taxData.getIntField("MDT_BRueckStpfl") == 1);
            getRepresentativeRadio().setChecked(taxData.getIntField("MDT_BRueckVertreter") == 1);
            getSeparateRadio().setChecked(taxData.getIntField("MDT_BRueckSeparat") == 1);

            // Reads the kind again, this time from the "StaticElements" element of the current
            // document. For 3, the taxpayer radio is hidden and disabled, and if neither the
            // representative flag nor the separate flag is set, the separate address becomes the
            // default choice.
            switch ((int) AppContext.getInstance().getDocument().getElement("StaticElements").getNumber("MDT_NArt")) {
                case 3:
                    getTaxpayerRadio().setEnabled(false);
                    getTaxpayerRadio().setSelected(false);
                    getTaxpayerRadio().setVisible(false);
                    getSeparateRadio().setEnabled(true);
                    getRepresentativeRadio().setEnabled(true);

                    if (0 == taxData.getIntField("MDT_BRueckVertreter") && 0 == taxData.getIntField("MDT_BRueckSeparat")) {
                        getSeparateRadio().setSelected(true);
                    }

                    break;
                default:
                    getTaxpayerRadio().setEnabled(true);
                    getRepresentativeRadio().setEnabled(true);
                    break;
            }

            // Enables only the detail page of the selected radio and activates it. This mirrors
            // the radio handling in itemStateChanged, which is not yet registered at this point.
            if (getTaxpayerRadio().isSelected()) {
                getRepresentativePage().setFieldsEnabled(false);
                getSeparateAddressPage().setFieldsEnabled(false);
            }
            if (getRepresentativeRadio().isSelected()) {
                getRepresentativePage().setFieldsEnabled(true);
                getSeparateAddressPage().setFieldsEnabled(false);
                getRepresentativePage().activate();
            }
            if (getSeparateRadio().isSelected()) {
                getRepresentativePage().setFieldsEnabled(false);
                getSeparateAddressPage().setFieldsEnabled(true);
                getSeparateAddressPage().activate();
            }

            //Set payment address
            getPaymentAddressPage().load();
        }
        return contactTab;
    }

    public RadioButton getTaxpayerRadio() {
        if (taxpayerRadio == null) {
            // The taxpayer radio is created with a true second argument, while the other two
            // recipient radios receive false.
            taxpayerRadio = new RadioButton("_LblSteuerpflichtigen", true);
        }
        return taxpayerRadio;
    }

    public RadioButton getRepresentativeRadio() {
        if (representativeRadio == null) {
            representativeRadio = new RadioButton("_Vertreter", false);
        }
        return representativeRadio;
    }

    public RadioButton getSeparateRadio() {
        if (separateRadio == null) {
            separateRadio = new RadioButton("_LblSeparateRueckfrageadresse", false);
        }
        return separateRadio;
    }

    private ButtonGroup getRecipientGroup() {
        if (recipientGroup == null) {
            recipientGroup = new ButtonGroup();
            // The nested getRecipientGroup calls see the group that was just assigned, so they
            // return it instead of creating another.
            getRecipientGroup().add(getTaxpayerRadio());
            getRecipientGroup().add(getRepresentativeRadio());
            getRecipientGroup().add(getSeparateRadio());
        }
        return recipientGroup;
    }

    private BasePanel buildRecipientPanel() {
        if (recipientPanel == null) {
            recipientPanel = new BasePanel();
            recipientPanel.setLayout(new GridBagLayout());
            recipientPanel.setOpaque(false);
            recipientPanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleRueckfragenSindZuRichtenAn"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));

            GridBagConstraints constr = new GridBagConstraints();
            constr.ipadx = 5;
            constr.ipady = 5;
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.anchor = GridBagConstraints.NORTHWEST;

            // Stacks the radios with their detail panels below them in one column. The detail
            // panels use a 25-pixel left inset so they appear indented under their radio.
            constr.gridx = 0;
            constr.gridy = 0;
            constr.insets = new Insets(10, 5, 15, 5);
            recipientPanel.add(getTaxpayerRadio(), constr);

            constr.gridx = 0;
            constr.gridy = 1;
            constr.insets = new Insets(0, 5, 5, 5);
            recipientPanel.add(getRepresentativeRadio(), constr);

            constr.gridx = 0;
            constr.gridy = 2;
            constr.insets = new Insets(0, 25, 15, 5);
            recipientPanel.add(buildProxyPanel(), constr);

            constr.gridx = 0;
            constr.gridy = 3;
            constr.insets = new Insets(0, 5, 5, 5);
            recipientPanel.add(getSeparateRadio(), constr);

            constr.gridx = 0;
            constr.gridy = 4;
            constr.insets = new Insets(0, 25, 5, 5);
            recipientPanel.add(buildSeparatePanel(), constr);

            getRecipientGroup();
        }
        return recipientPanel;
    }

    public RepresentativePanel getRepresentativePage() {
        if (representativePage == null) {
            representativePage = new RepresentativePanel(this);
        }
        return representativePage;
    }

    public RueckfrageAddressPanel getSeparateAddressPage() {
        if (separateAddressPage == null) {
            separateAddressPage = new RueckfrageAddressPanel(this);
        }
        return separateAddressPage;
    }

    public PaymentAddressPanel getPaymentAddressPage() {
        if (paymentAddressPage == null) {
            paymentAddressPage = new PaymentAddressPanel(this);
        }
        return paymentAddressPage;
    }

    private BasePanel getDurationPanel() {
        if (durationPanel == null) {
            durationPanel = new BasePanel();
            durationPanel.setLayout(new BorderLayout());
            ScrollPane scroll = new ScrollPane();
            scroll.setOpaque(false);
            scroll.setBorder(null);
            scroll.setViewportView(getDutyPage());
            scroll.getViewport().setOpaque(false);
            durationPanel.add(scroll, BorderLayout.CENTER);

            // Passes the taken-over flag to the duty page. This runs during construction, after
            // the flag has been read from the store.
            getDutyPage().setTakenOver(takenOver);

        }
        return durationPanel;
    }

    private BasePanel buildDecedentPanel() {
        if (decedentPanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            decedentPanel = new BasePanel();
            decedentPanel.setLayout(layout);
            decedentPanel.setOpaque(false);

            decedentPanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleAngabenZumErblasser"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));
            // Wraps the decedent page in a left-aligned, transparent panel under a localized
            // titled border.
            decedentPanel.add(getDecedentPage(), null);
        }
        return decedentPanel;
    }

    private DecedentPage getDecedentPage() {
        if (decedentPage == null) {
            decedentPage = new DecedentPage(this);
        }
        return decedentPage;
    }

    private BasePanel buildProxyPanel() {
        if (proxyPanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            proxyPanel = new BasePanel();
            proxyPanel.setLayout(layout);
            proxyPanel.setOpaque(false);
            proxyPanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleVertreterNurBeiVorliegenderVollmacht"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));
            // Wraps the representative page in a left-aligned, transparent panel under a localized
            // titled border.
            proxyPanel.add(getRepresentativePage(), null);
        }
        return proxyPanel;
    }

    private BasePanel buildSeparatePanel() {
        if (separatePanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            separatePanel = new BasePanel();
            separatePanel.setLayout(layout);
            separatePanel.setOpaque(false);
            separatePanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleSeparateRueckfrageadresse"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));
            // Wraps the separate address page in a left-aligned, transparent panel under a
            // localized titled border.
            separatePanel.add(getSeparateAddressPage(), null);
        }
        return separatePanel;
    }

    private BasePanel buildPaymentPanel() {
        if (paymentPanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            paymentPanel = new BasePanel();
            paymentPanel.setLayout(layout);
            paymentPanel.setOpaque(false);
            paymentPanel.setBorder(BorderFactory.createTitledBorder(null,
                    TextProvider.getInstance().getText("_TitleZahladresseSteuererklaerung"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    null,
                    null));
            // Wraps the payment address page in a left-aligned, transparent panel under a
            // localized titled border.
            paymentPanel.add(getPaymentAddressPage(), null);
        }
        return paymentPanel;
    }

    private MinorTaxPanel getDutyPage() {
        if (dutyPage == null) {
            // The duty page receives the kind at creation, so the kind must already be set when it
            // is first requested.
            dutyPage = new MinorTaxPanel(this, kind);
            dutyPage.setOpaque(true);
        }
        return dutyPage;
    }

    public boolean isSpecialKind() {
        boolean b = false;

        // Returns false while the person panel does not exist yet, rather than creating it as a
        // side effect of the check.
        if (personalData != null) {
            b = (getPersonalData().getZivilstandCombo().getSelectedCode() == 2 || getPersonalData().getZivilstandCombo().getSelectedCode() == 6);
        }

        return b;
    }

    private boolean isNotifyOnSave() {
        return notifyOnSave;
    }

    public void setNotifyOnSave(boolean b) {
        this.notifyOnSave = b;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        // A year below the current product year is replaced by the stored "MDT_NJahr", and that is
        // clamped up to the current year if needed. For example, from -1 with a stored year of
        // current minus one, the result is the current year. The result is cached in the field.
        if (this.year < ProductConstants.CURRENT_YEAR) {
            this.year = taxData.getIntField("MDT_NJahr");
        }

        if (year < ProductConstants.CURRENT_YEAR) {
            year = ProductConstants.CURRENT_YEAR;
        }

        return year;
    }

    @Override
    public void setVisible(boolean b) {
        // Focus is requested only after super.setVisible(true) has shown the window, and only when
        // some tab is selected.
        super.setVisible(b);

        if (b) {
            //Give focus to first field
            if (this.getTabs().getSelectedIndex() != -1) {
                // For kind 3, focus is requested on the heirs name field and then on the person
                // name field. Every other kind requests only the person name field.
                switch (this.kind) {
                    case 3:
                        ObligatoryNamePanel heirs = this.getHeirsPage();
                        heirs.getNameField().requestFocus();
                        break;
                    default:
                        break;
                }
                this.getPersonalData().getNameField().requestFocus();
            }
        }
    }
}
