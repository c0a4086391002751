/*
 * Swing panel that shows, loads, saves and validates the data of a taxable wife or konkubinat
 * partner, kept in string-keyed fields through a StaticElementAccessor. The constructor builds
 * three stacked areas, each created lazily by its getter: the main field grid, a row with the
 * lives-together option, and a bottom block with a MunicipalityPanel and a PasswordPanel. The
 * owning MasterDataDialog calls setKonkubinatState to switch modes, and loadFields, validateInput
 * and saveFields to move data between the widgets and the store. The konkubinatActive flag and the
 * lives-together option together decide which fields are enabled, cleared and required. Saving can
 * also clear several tables and reopen helper forms, depending on the marital status held by the
 * dialog.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.actions.TaxReturnAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.LanguageManager;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.data.LookupComboBoxModel;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.swing.AhvDocument;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.ComponentUtil;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.ui.EmailTextField;
import ch.talterio.jfw.ui.JfwTextField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.ui.LookupComboBox;
import ch.talterio.jfw.ui.MaskedTextField;
import ch.talterio.jfw.ui.NumericDocument;
import ch.talterio.jfw.ui.OptionButton;
import ch.talterio.jfw.ui.OptionButtonGroup;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel to enter spouse and konkubinat data.
 */
public class SpouseConkubinatPanel extends BasePanel {

    /**
     * Owning dialog from the constructor: it owns every message box, supplies the marital status
     * and special-kind flag read in saveFields, and is handed on to the municipality and password
     * panels.
     */
    private MasterDataDialog parentForm = null;
    /**
     * Set only by setKonkubinatState; updateEnabledState reads it to decide which fields are
     * editable, and validateInput reads it to decide which fields are required.
     */
    private boolean konkubinatActive = false;

    private BasePanel taxPanel = null;
    private MunicipalityPanel incomePanel = null;
    private PasswordPanel participantPanel = null;
    private BasePanel birthDateBlock = null;
    private BasePanel ahvBlock = null;
    private BasePanel confessionBlock = null;
    private BasePanel degreeBlock = null;
    private BasePanel selfEmployedBlock = null;
    private BasePanel contactBlock = null;
    private BasePanel childrenBlock = null;
    private BasePanel bottomBlock = null;

    private TextLabel nameLabel = null;
    private TextLabel firstNameLabel = null;
    private TextLabel birthDateLabel = null;
    private TextLabel ahvLabel = null;
    private TextLabel confessionLabel = null;
    private TextLabel professionLabel = null;
    private TextLabel employerLabel = null;
    private TextLabel degreeLabel = null;
    private TextLabel selfEmployedLabel = null;
    private TextLabel ownerLabel = null;
    private TextLabel phoneBusinessLabel = null;
    private TextLabel emailLabel = null;
    private TextLabel birthDateSpacer = null;
    private TextLabel ahvSpacer = null;
    private TextLabel confessionSpacer = null;
    private TextLabel percentLabel = null;
    private TextLabel childrenLabel = null;

    private JfwTextField firstNameField = null;
    private DateField birthDateField = null;
    private JfwTextField nameField = null;
    private MaskedTextField ahvField = null;
    private LookupComboBox confessionField = null;
    private JfwTextField professionField = null;
    private JfwTextField employerField = null;
    private JfwTextField degreeField = null;
    private OptionButtonGroup buttonGroup = null;
    private OptionButton selfEmployedYesRadio = null;
    private OptionButton selfEmployedNoRadio = null;
    private JfwTextField ownerField = null;
    private JfwTextField phonePrivateField = null;
    private JfwTextField phoneBusinessField = null;
    private JfwTextField emailField = null;
    private OptionButton livesTogetherRadio = null;

    private ActionButton infoButton;

    /**
     * Reads and writes the stored values by key; created once in the constructor and shared by
     * loadFields and saveFields.
     */
    private StaticElementAccessor dataAccess = null;

    /**
     * Create a new spouse panel.
     * @param parent parent form
     */
    public SpouseConkubinatPanel(MasterDataDialog parent) {
        // The accessor is created before initLayout, and configureFieldLengths runs after it; the
        // lazy getters return the instances the layout already added, so the widths reach the
        // visible widgets.
        super();
        parentForm = parent;
        dataAccess = new StaticElementAccessor(
            AppContext.getInstance().getContext());

        // Stacks the field grid, the lives-together row and the bottom block in rows 0 to 2 of one
        // column.
        initLayout();
        configureFieldLengths();
    }

    private void initLayout() {
        setOpaque(false);
        setLayout(new GridBagLayout());

        // Row 0: the field grid fills its cell and takes all extra width.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.fill = GridBagConstraints.BOTH;
        c1.gridheight = 1;
        c1.weightx = 1.0;
        c1.insets = new Insets(0, 0, 0, 0);
        c1.anchor = GridBagConstraints.CENTER;
        add(getTaxPanel(), c1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.fill = GridBagConstraints.BOTH;
        c2.gridy = 1;
        c2.weightx = 1.0;
        c2.insets = new Insets(0, 0, 0, 0);
        add(getLivesTogetherPanel(), c2);

        // Row 2 has no weightx, so extra width goes to the two rows above, while fill BOTH still
        // stretches the bottom block across its cell.
        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 0;
        c6.gridy = 2;
        c6.fill = GridBagConstraints.BOTH;
        c6.insets = new Insets(0, 0, 0, 0);
        add(getBottomBlock(), c6);
    }

    private void configureFieldLengths() {
        // Sets display widths in characters only; how much text can be typed is fixed separately
        // by each field's document.
        ComponentUtil.setCharWidth(getNameField(), 40);
        ComponentUtil.setCharWidth(getFirstNameField(), 40);
        ComponentUtil.setCharWidth(getBirthDateField(), 10);
        ComponentUtil.setCharWidth(getAhvField(), 22);
        ComponentUtil.setCharWidth(getConfessionField(), 22);
        ComponentUtil.setCharWidth(getProfessionField(), 40);
        ComponentUtil.setCharWidth(getEmployerField(), 40);
        ComponentUtil.setCharWidth(getDegreeField(), 3);
        ComponentUtil.setCharWidth(getOwnerField(), 40);
        ComponentUtil.setCharWidth(getPhonePrivateField(), 19);
        ComponentUtil.setCharWidth(getPhoneBusinessField(), 19);
        ComponentUtil.setCharWidth(getEmailField(), 40);
    }

    /**
     * Enable or disable spouse in konkubinat mode.
     * @param state enabled / disabled
     * @param maritalStatus currently selected marital status
     */
    public void setKonkubinatState(boolean state, int maritalStatus) {
        // Stored before the radio changes, because updateEnabledState at the end reads this flag.
        konkubinatActive = state;
        // Enables or disables the whole field grid to match the new mode.
        getTaxPanel().enable(state);

        // the konkubinat flag is only available for marital status 1
        if (maritalStatus == 1) {
            // For status 1 the lives-together option works the other way round from konkubinat
            // mode: it can only be chosen while the mode is off, and switching the mode on also
            // clears the option.
            getLivesTogetherRadio().setEnabled(!state);
            if (state) {
                getLivesTogetherRadio().setSelected(false);
            }
            else {
                // Name, first name and birth date stay editable only while lives-together is
                // selected; updateEnabledState below applies the same rule again. Example: status
                // 1, state false, option unselected: these three fields are disabled and, because
                // the option is enabled but unselected, updateEnabledState clears every field.
                getNameField().setEnabled(getLivesTogetherRadio().isSelected());
                getFirstNameField().setEnabled(getLivesTogetherRadio().isSelected());
                getBirthDateField().setEnabled(getLivesTogetherRadio().isSelected());
            }
        }
        else {
            // For any other status the option stays disabled, so with the mode off
            // updateEnabledState always clears the fields.
            getLivesTogetherRadio().setEnabled(false);
        }
        updateEnabledState();
    }

    /**
     * Load the stored values into the fields.
     */
    /** Other name of loadFields(). */
    public void loadData() {
        // Delegates entirely, so both names load the same data.
        loadFields();
    }

    public void loadFields() {
        // when konkubinat flag is set
        if (dataAccess.getIntField("MDT_BKonkubinat") == 1) {
            getNameField().setValue(
                dataAccess.getStringField("MDT_CNameFrauKonkubinat"));
            getFirstNameField().setValue(
                dataAccess.getStringField("MDT_CVornameFrauKonkubinat"));
            getBirthDateField().setDate(
                PathUtil.toDate(
                    dataAccess.getTypedField("MDT_DGeburtsdatumFrauKonkubinat")));
        }
        else {
            getNameField().setValue(
                dataAccess.getStringField("MDT_CNameFrau"));
            getFirstNameField().setValue(
                dataAccess.getStringField("MDT_CVornameFrau"));
            getBirthDateField().setDate(
                PathUtil.toDate(
                    dataAccess.getTypedField("MDT_DGeburtsdatumFrau")));
        }
        // The remaining fields have a single set of keys and are loaded the same way in both
        // modes.
        getAhvField().setValue(
            dataAccess.getStringField(
                "MDT_CAHVNrFrau"));
        getConfessionField().setSelectedCode(
            dataAccess.getIntField(
                "MDT_NKonfessionFrau"));
        getProfessionField().setValue(
            dataAccess.getStringField("MDT_CBerufFrau"));
        getEmployerField().setValue(
            dataAccess.getStringField("MDT_CArbeitgeberFrau"));
        // The stored number is shown as text, so a stored 40 shows as "40".
        getDegreeField().setValue(
            String.valueOf(dataAccess.getIntField("MDT_NBeschGradFrau")));
        // Self-employment is stored as two separate 1/0 flags, one per radio, and each radio is
        // set from its own flag.
        getSelfEmployedYesRadio().setChecked(
            dataAccess.getIntField("MDT_BSelbstJaFrau") == 1);
        getSelfEmployedNoRadio().setChecked(
            dataAccess.getIntField("MDT_BSelbstNeinFrau") == 1);
        getOwnerField().setValue(
            dataAccess.getStringField("MDT_CInhaberFrau"));
        getPhonePrivateField().setValue(
            dataAccess.getStringField("MDT_CTelPFrau"));
        getPhoneBusinessField().setValue(
            dataAccess.getStringField("MDT_CTelGFrau"));
        getEmailField().setValue(
            dataAccess.getStringField("MDT_CEmailFrau"));
        // The option is restored from the same flag that chose the name keys above, so the mode
        // and the loaded names always agree.
        getLivesTogetherRadio().setChecked(
            dataAccess.getIntField("MDT_BKonkubinat") == 1);
        // The embedded panels load their own data after this panel's fields are set.
        getIncomePanel().load();
        getParticipantPanel().syncCheckBox();
    }

    /**
     * Store the field values.
     */
    public void saveFields() {
        // reset dependent tables and forms for marital status 2 or 6
        if ((getParentForm().getPersonalData().getMaritalStatus() == 2
            || getParentForm().getPersonalData().getMaritalStatus() == 6)
                && ! getParentForm().isSpecialKind()) {

            refreshHelpData();

            AppContext.getInstance().rebindData();

            // Triggers the registered tax-return action directly with a null event.
            ActionRegistry.getAction(TaxReturnAction.class).actionPerformed(null);
        }

        // The base keys are written first in every case; when lives-together is selected, the
        // block below copies name, first name and birth date to the konkubinat keys and blanks
        // these three.
        dataAccess.setField("MDT_CNameFrau", getNameField().getText());
        dataAccess.setField("MDT_CVornameFrau", getFirstNameField().getText());
        dataAccess.setField("MDT_DGeburtsdatumFrau",
            PathUtil.fromDate(getBirthDateField().getDate()));
        dataAccess.setField("MDT_CAHVNrFrau", getAhvField().getText());
        // Numeric fields are stored as Double; the confession code goes in as a Double of the
        // selected code.
        dataAccess.setField("MDT_NKonfessionFrau",
            new Double(getConfessionField().getSelectedCode()));
        dataAccess.setField("MDT_CBerufFrau", getProfessionField().getText());
        dataAccess.setField("MDT_CArbeitgeberFrau", getEmployerField().getText());
        // Blank or all-space input stores null instead of a number. Other text is parsed as a
        // Double, so "50" stores 50.0.
        if (! "".equals(getDegreeField().getText().trim())) {
            dataAccess.setField("MDT_NBeschGradFrau",
                new Double(getDegreeField().getText()));
        }
        else {
            dataAccess.setField("MDT_NBeschGradFrau", null);
        }

        // Both flags are always written; with no radio selected both become 0.0, a state that
        // validateInput rejects while konkubinat mode is active for statuses 1, 4 and 5.
        if (getSelfEmployedYesRadio().isSelected()) {
            dataAccess.setField("MDT_BSelbstJaFrau",
                new Double(1));
        }
        else {
            dataAccess.setField("MDT_BSelbstJaFrau",
                new Double(0));
        }

        if (getSelfEmployedNoRadio().isSelected()) {
            dataAccess.setField("MDT_BSelbstNeinFrau",
                new Double(1));
        }
        else {
            dataAccess.setField("MDT_BSelbstNeinFrau",
                new Double(0));
        }

        dataAccess.setField("MDT_CInhaberFrau", getOwnerField().getText());
        dataAccess.setField("MDT_CTelPFrau", getPhonePrivateField().getText());
        dataAccess.setField("MDT_CTelGFrau", getPhoneBusinessField().getText());
        dataAccess.setField("MDT_CEmailFrau", getEmailField().getText());

        // Exactly one set of name keys keeps values after a save; loadFields picks the set through
        // the MDT_BKonkubinat flag written here.
        if (getLivesTogetherRadio().isSelected()) {
            dataAccess.setField("MDT_BKonkubinat",
                new Double(1));
            dataAccess.setField("MDT_CNameFrauKonkubinat", getNameField().getText());
            dataAccess.setField("MDT_CVornameFrauKonkubinat", getFirstNameField().getText());
            dataAccess.setField("MDT_DGeburtsdatumFrauKonkubinat",
                PathUtil.fromDate(getBirthDateField().getDate()));

            dataAccess.setField("MDT_CNameFrau", "");
            dataAccess.setField("MDT_CVornameFrau", "");
            dataAccess.setField("MDT_DGeburtsdatumFrau", "");
        }
        else {
            dataAccess.setField("MDT_BKonkubinat", new Double(0));
            dataAccess.setField("MDT_CNameFrauKonkubinat", "");
            dataAccess.setField("MDT_CVornameFrauKonkubinat", "");
            dataAccess.setField("MDT_DGeburtsdatumFrauKonkubinat", "");
        }

        // The embedded panels save last, after all of this panel's keys are written.
        getIncomePanel().save();
        getParticipantPanel().save();
    }

    private void refreshHelpData() {
        // clear professional costs table
        ch.talterio.jastine.model.ModelNode tax = AppContext.getInstance().getDocument();
        Table profCostsTable =
            ((Table) tax.getElement("PC_TblEffBerufsauslagen"));
        profCostsTable.clear();

        Table selfEmployedTable =
            ((Table) tax.getElement("PE_TblSelbstNEFrau"));
        selfEmployedTable.clear();

        // clear the remaining tables
        Table taxableTable =
            ((Table) tax.getElement("PT_TblRentenFrau"));
        taxableTable.clear();

        Table nonTaxableTable =
            ((Table) tax.getElement("PW_TblUebrigeRentenFrau"));
        nonTaxableTable.clear();

        // look up forms HELP_C and HELP_F
        Iterator itForms = AppContext.getInstance().getFormTree().getChildren(null);
        // The top-level search ends as soon as both helper forms are found; a form missing from
        // the tree leaves its variable null, and its children are skipped below.
        FormInstance NodeCPF = null;
        FormInstance NodeFPF = null;

        // The loop stops early only when both forms are found; otherwise it runs through every
        // top-level form.
        while (itForms.hasNext() && (NodeCPF == null || NodeFPF == null)) {
            FormInstance form = (FormInstance) itForms.next();

            if (form.getDefinition().getCode().equals("HELP_C")) {
                NodeCPF = form;
            }

            if (form.getDefinition().getCode().equals("HELP_F")) {
                NodeFPF = form;
            }
        }

        // compile a list of forms to load (CB, CD, CF, FD and FF and BB)
        ArrayList formList = new ArrayList();

        // .. children of HELP_C
        if (NodeCPF != null) {
            Iterator itFormsC = AppContext.getInstance().getFormTree().getChildren(NodeCPF);

            while(itFormsC.hasNext()) {
                FormInstance form = (FormInstance) itFormsC.next();

                if (form.getDefinition().getCode().equals("CB") || form.getDefinition().getCode().equals("CD") ||
                        form.getDefinition().getCode().equals("CF")) {
                    formList.add(form);
                }
            }
        }

        // .. children of HELP_F
        if (NodeFPF != null) {
            Iterator itFormsC = AppContext.getInstance().getFormTree().getChildren(NodeFPF);

            while(itFormsC.hasNext()) {
                FormInstance form = (FormInstance) itFormsC.next();

                if (form.getDefinition().getCode().equals("FD") ||
                        form.getDefinition().getCode().equals("FF")) {
                    formList.add(form);
                }
            }
        }

        // ... and the BB forms
        Form root = AppContext.getInstance().getFormTree().findForm("BB");
        Iterator itFormsR = AppContext.getInstance().getFormTree().getInstances(root);
        FormInstance element;

        while (itFormsR.hasNext()) {
            element = (FormInstance)itFormsR.next();
            if (element.getDefinition().getCode().equals("BB")) {
                formList.add(element);
            }
        }

        // open each collected form
        for (int i = 0; i < formList.size(); i++) {
            Start.getInstance().openFormWithOptions(
                (FormInstance) formList.get(i), false, false, true);
        }
    }

    /**
     * Return true/false whether input is valid.
     * @param maritalStatus currently selected marital status
     * @return true/false
     */
    public boolean validateInput(int maritalStatus) {
        // Name, first name and birth date are required whenever the fields are in use, whether
        // through konkubinat mode or the lives-together option. The first empty one found produces
        // the only message.
        if (konkubinatActive || getLivesTogetherRadio().isSelected()) {
            if (! PathUtil.hasText(getNameField().getText())) {
                return showValidationError(
                    getNameField(), LanguageManager.getInstance().getText("_LblNameObli"), "_FeldDarfNichtLeerSein"); //$NON-NLS-1$
            } else if (! PathUtil.hasText(getFirstNameField().getText())) {
                return showValidationError(getFirstNameField(),
                    LanguageManager.getInstance().getText("_LblVornameObli"), "_FeldDarfNichtLeerSein"); //$NON-NLS-1$
            } else if (getBirthDateField().getDate() == null) {
                return showValidationError(getBirthDateField(),
                    LanguageManager.getInstance().getText("_LblGeburtsdatumObli"), "_FeldDarfNichtLeerSein"); //$NON-NLS-1$
            }
        }
        // The remaining checks apply only in konkubinat mode. Example: status 5 skips the
        // confession check but still requires a self-employment answer; status 2 skips both and
        // checks only the employment degree.
        if (konkubinatActive) {
            if (maritalStatus == 1
                    || maritalStatus == 4
                    || maritalStatus == 5) {
                if (maritalStatus == 1
                    || maritalStatus == 4) {
                    // -1 is the code checked here as meaning no selection.
                    if (getConfessionField().getSelectedCode() == -1) {
                        return showValidationError(getConfessionField(),
                            "", "_KonfessionFehlt"); //$NON-NLS-2$
                    }
                }

                if (! getSelfEmployedYesRadio().isSelected()
                        && ! getSelfEmployedNoRadio().isSelected()) {
                    return showValidationError(getSelfEmployedNoRadio(),
                        LanguageManager.getInstance().getText("_SelbstaendigObli"), "_BeschaeftigungsartEhefrauUngueltig"); //$NON-NLS-1$
                }
            }

            // The trimmed text must lie between 0 and 100 inclusive; " 40" passes, "150" fails,
            // and a blank field is not checked.
            if (PathUtil.hasText(getDegreeField().getText())) {
                int degree = Integer.parseInt(getDegreeField().getText().trim());
                if (degree < 0 || degree > 100) {
                    return showValidationError(
                        getDegreeField(),
                        LanguageManager.getInstance().getText("_LblBeschaeftigungsgrad"), "_BeschaeftigungsgradUngueltig");  //$NON-NLS-1$
                }
            }
        }

        // run inner validation from income panel
        if (! getIncomePanel().validateMunicipality()) {
            return false;
        }

        if (! getParticipantPanel().isComplete()) {
            return false;
        }

        return true;
    }

    // private helper method to show validation error message
    private boolean showValidationError(final JComponent field,
            String wrongField, String msg) {
        // The field name is passed as the only message argument; for the confession check it is an
        // empty string.
        MessageUtil.showMessage(getParentForm(),
            "_Stammdaten", msg, new String[] {wrongField}); //$NON-NLS-1$

        // The focus request is put on the event queue, so it runs after the current event handling
        // has finished and not while the message is being shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                field.requestFocus();
            }
        });
        // Always false, so callers can return the result directly as the validation outcome.
        return false;
    }

    // handles enabling/disabling of fields
    private void updateEnabledState() {
        // clear fields when neither konkubinat nor livesTogether are active anymore
        if ((! konkubinatActive) &&
            (
                (! getLivesTogetherRadio().isEnabled()) ||
                (getLivesTogetherRadio().isEnabled() &&
                 ! getLivesTogetherRadio().isSelected())
             )) {
            clearFields();
        }

        // Only the three identity fields follow the lives-together option; every other field
        // depends on konkubinat mode alone.
        getNameField().setEnabled(konkubinatActive ||
            getLivesTogetherRadio().isSelected());
        getFirstNameField().setEnabled(konkubinatActive ||
            getLivesTogetherRadio().isSelected());
        getBirthDateField().setEnabled(konkubinatActive ||
            getLivesTogetherRadio().isSelected());
        getAhvField().setEnabled(konkubinatActive);
        getConfessionField().setEnabled(konkubinatActive);
        getProfessionField().setEnabled(konkubinatActive);
        getEmployerField().setEnabled(konkubinatActive);
        getDegreeField().setEnabled(konkubinatActive);
        getSelfEmployedYesRadio().setEnabled(konkubinatActive);
        getSelfEmployedNoRadio().setEnabled(konkubinatActive);
        getOwnerField().setEnabled(konkubinatActive);
        getPhonePrivateField().setEnabled(konkubinatActive);
        getPhoneBusinessField().setEnabled(konkubinatActive);
        getEmailField().setEnabled(konkubinatActive);
    }

    private void clearFields() {
        // Empties the widgets only; the stored values change only when saveFields runs.
        getNameField().setValue(null);
        getFirstNameField().setValue(null);
        getBirthDateField().setDate((Date) null);
        getAhvField().setValue(null);
        // Selects code 0 in the confession list.
        getConfessionField().setSelectedCode(0);
        getProfessionField().setValue(null);
        getEmployerField().setValue(null);
        getDegreeField().setValue(null);
        // Both self-employment radios are unchecked, so neither answer stays selected.
        getSelfEmployedYesRadio().setChecked(false);
        getSelfEmployedNoRadio().setChecked(false);
        getOwnerField().setValue(null);
        getPhonePrivateField().setValue(null);
        getPhoneBusinessField().setValue(null);
        getEmailField().setValue(null);
    }

    private BasePanel getTaxPanel() {
        // Built once. Column 0 holds labels in rows 1 to 12, column 1 holds the matching fields or
        // small blocks, and the info button sits in columns 2 and 3 of row 1.
        if (taxPanel == null) {
            taxPanel = new BasePanel();
            taxPanel.setLayout(new GridBagLayout());
            taxPanel.setOpaque(false);
            taxPanel.setBorder(BorderFactory.createTitledBorder(null, LanguageManager.getInstance().getText("_TitleSteuerpflichtigeEhefrauKonkubinat"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, (Font) null, (Color) null));

            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            GridBagConstraints c5 = new GridBagConstraints();
            GridBagConstraints c6 = new GridBagConstraints();
            GridBagConstraints c7 = new GridBagConstraints();
            GridBagConstraints c8 = new GridBagConstraints();
            GridBagConstraints c9 = new GridBagConstraints();
            GridBagConstraints c10 = new GridBagConstraints();
            GridBagConstraints c11 = new GridBagConstraints();
            GridBagConstraints c12 = new GridBagConstraints();
            GridBagConstraints c13 = new GridBagConstraints();
            GridBagConstraints c14 = new GridBagConstraints();
            GridBagConstraints c15 = new GridBagConstraints();
            GridBagConstraints c16 = new GridBagConstraints();

            // Most labels get a fixed width of 16 characters, so column 0 does not change width
            // when the label texts change; the owner label keeps its natural width.
            emailLabel = new TextLabel("_LblEMail");
            ComponentUtil.setCharWidth(emailLabel, 16);
            phoneBusinessLabel = new TextLabel("_LblTelPG");
            ComponentUtil.setCharWidth(phoneBusinessLabel, 16);
            ownerLabel = new TextLabel("_LblInhaberTeilhaber");
            selfEmployedLabel = new TextLabel("_SelbstaendigObli");
            ComponentUtil.setCharWidth(selfEmployedLabel, 16);
            degreeLabel = new TextLabel("_LblBeschaeftigungsgrad");
            ComponentUtil.setCharWidth(degreeLabel, 16);
            employerLabel = new TextLabel("_Arbeitgeber");
            ComponentUtil.setCharWidth(employerLabel, 16);
            professionLabel = new TextLabel("_Beruf");
            ComponentUtil.setCharWidth(professionLabel, 16);
            confessionLabel = new TextLabel("_LblKonfessionObli");
            ComponentUtil.setCharWidth(confessionLabel, 16);
            ahvLabel = new TextLabel("_AHVNr");
            ComponentUtil.setCharWidth(ahvLabel, 16);
            birthDateLabel = new TextLabel("_LblGeburtsdatumObli");
            ComponentUtil.setCharWidth(birthDateLabel, 16);
            firstNameLabel = new TextLabel("_LblVornameObli");
            ComponentUtil.setCharWidth(firstNameLabel, 16);
            nameLabel = new TextLabel("_LblNameObli");
            ComponentUtil.setCharWidth(nameLabel, 16);


            // Column 1 gains extra width through the name row, and the email row in c27 also has
            // weightx 1.0, while column 0 has no weight and keeps its natural size.
            c16.gridx = 2;
            c16.gridy = 1;
            c16.insets = new Insets(2, 2, 2, 2);
            c16.anchor = GridBagConstraints.WEST;
            c16.gridwidth = 2;
            c3.anchor = GridBagConstraints.WEST;
            c3.gridx = 0;
            c3.gridy = 1;
            c3.insets = new Insets(2, 2, 2, 2);
            c3.fill = GridBagConstraints.NONE;
            c6.gridx = 1;
            c6.gridy = 1;
            c6.weightx = 1.0;
            c6.fill = GridBagConstraints.HORIZONTAL;
            c6.anchor = GridBagConstraints.WEST;
            c6.insets = new Insets(2, 2, 2, 2);
            c9.gridx = 0;
            c9.gridy = 2;
            c9.anchor = GridBagConstraints.WEST;
            c9.insets = new Insets(2, 2, 2, 2);
            c10.gridx = 0;
            c10.gridy = 3;
            c10.anchor = GridBagConstraints.WEST;
            c10.insets = new Insets(2, 2, 2, 2);
            c11.gridx = 0;
            c11.gridy = 4;
            c11.anchor = GridBagConstraints.WEST;
            c11.insets = new Insets(2, 2, 2, 2);
            c12.gridx = 0;
            c12.gridy = 5;
            c12.anchor = GridBagConstraints.WEST;
            c12.insets = new Insets(2, 2, 2, 2);
            c13.gridx = 0;
            c13.gridy = 6;
            c13.anchor = GridBagConstraints.WEST;
            c13.insets = new Insets(2, 2, 2, 2);
            c14.gridx = 0;
            c14.gridy = 7;
            c14.anchor = GridBagConstraints.WEST;
            c14.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 0;
            c4.gridy = 8;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.anchor = GridBagConstraints.WEST;
            c5.gridx = 0;
            c5.gridy = 9;
            c5.anchor = GridBagConstraints.WEST;
            c5.insets = new Insets(2, 2, 2, 2);
            c15.gridx = 0;
            c15.gridy = 10;
            c15.anchor = GridBagConstraints.WEST;
            c15.insets = new Insets(2, 2, 2, 2);
            c7.gridx = 0;
            c7.gridy = 11;
            c7.anchor = GridBagConstraints.WEST;
            c7.insets = new Insets(2, 2, 2, 2);
            c8.gridx = 0;
            c8.gridy = 12;
            c8.insets = new Insets(2, 2, 2, 2);
            c8.anchor = GridBagConstraints.WEST;



            GridBagConstraints c17 = new GridBagConstraints();
            c17.gridx = 1;
            c17.gridy = 2;
            c17.fill = GridBagConstraints.HORIZONTAL;
            c17.anchor = GridBagConstraints.WEST;
            c17.insets = new Insets(2, 2, 2, 2);
            GridBagConstraints c18 = new GridBagConstraints();
            c18.gridx = 1;
            c18.gridy = 3;
            c18.fill = GridBagConstraints.BOTH;
            GridBagConstraints c19 = new GridBagConstraints();
            c19.gridx = 1;
            c19.gridy = 4;
            c19.fill = GridBagConstraints.BOTH;
            GridBagConstraints c20 = new GridBagConstraints();
            c20.gridx = 1;
            c20.gridy = 5;
            c20.fill = GridBagConstraints.BOTH;
            GridBagConstraints c21 = new GridBagConstraints();
            c21.gridx = 1;
            c21.gridy = 6;
            c21.fill = GridBagConstraints.HORIZONTAL;
            c21.anchor = GridBagConstraints.WEST;
            c21.insets = new Insets(2, 2, 2, 2);
            GridBagConstraints c22 = new GridBagConstraints();
            c22.gridx = 1;
            c22.gridy = 7;
            c22.fill = GridBagConstraints.HORIZONTAL;
            c22.anchor = GridBagConstraints.WEST;
            c22.insets = new Insets(2, 2, 2, 2);
            GridBagConstraints c23 = new GridBagConstraints();
            c23.gridx = 1;
            c23.gridy = 8;
            c23.fill = GridBagConstraints.BOTH;
            GridBagConstraints c24 = new GridBagConstraints();
            c24.gridx = 1;
            c24.gridy = 9;
            c24.fill = GridBagConstraints.BOTH;
            GridBagConstraints c25 = new GridBagConstraints();
            c25.gridx = 1;
            c25.gridy = 10;
            c25.fill = GridBagConstraints.HORIZONTAL;
            c25.anchor = GridBagConstraints.WEST;
            c25.insets = new Insets(2, 2, 2, 2);
            GridBagConstraints c26 = new GridBagConstraints();
            c26.gridx = 1;
            c26.gridy = 11;
            c26.fill = GridBagConstraints.BOTH;
            GridBagConstraints c27 = new GridBagConstraints();
            c27.gridx = 1;
            c27.gridy = 12;
            c27.weightx = 1.0D;
            c27.fill = GridBagConstraints.HORIZONTAL;
            c27.anchor = GridBagConstraints.WEST;
            c27.insets = new Insets(2, 2, 2, 2);

            taxPanel.add(getInfoButton(), c16);
            taxPanel.add(nameLabel, c3);
            taxPanel.add(getNameField(), c6);
            taxPanel.add(firstNameLabel, c9);
            taxPanel.add(birthDateLabel, c10);
            taxPanel.add(ahvLabel, c11);
            taxPanel.add(confessionLabel, c12);
            taxPanel.add(professionLabel, c13);
            taxPanel.add(employerLabel, c14);
            taxPanel.add(degreeLabel, c4);
            taxPanel.add(selfEmployedLabel, c5);
            taxPanel.add(ownerLabel, c15);
            // Row 11 has a single label, but the contact block in column 1 of the same row holds
            // both phone fields.
            taxPanel.add(phoneBusinessLabel, c7);
            taxPanel.add(emailLabel, c8);
            taxPanel.add(getFirstNameField(), c17);
            // Birth date, AHV number and confession each sit in a small block with a spacer, so
            // their cells can grow while the fields stay short.
            taxPanel.add(getBirthDateBlock(), c18);
            taxPanel.add(getAhvBlock(), c19);
            taxPanel.add(getConfessionBlock(), c20);
            taxPanel.add(getProfessionField(), c21);
            taxPanel.add(getEmployerField(), c22);
            taxPanel.add(getDegreeBlock(), c23);
            taxPanel.add(getSelfEmployedBlock(), c24);
            taxPanel.add(getOwnerField(), c25);
            taxPanel.add(getContactBlock(), c26);
            taxPanel.add(getEmailField(), c27);
        }

        return taxPanel;
    }

    /**
     * Get the information button.
     * @return the button.
     */
    public ActionButton getInfoButton() {
        if (infoButton == null) {
            // The button shows only an icon; clicking it opens an info message owned by the parent
            // dialog, using the application title and the long description text.
            infoButton = new ActionButton(""); //$NON-NLS-1$
            infoButton.setAction(new BaseAction() {
                protected void execute(ActionEvent evt) {
                    MessageUtil.showInfo(getParentForm(),
                        JfwApplication.thisApp.getTitle(),
                        LanguageManager.getInstance().getLongText("_TitleSteuerpflichtigeEhefrauKonkubinatBeschrieb")); //$NON-NLS-1$
                }
            });
            infoButton.setText(""); //$NON-NLS-1$
            infoButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("information2_16.png"))); //$NON-NLS-1$
        }
        return infoButton;
    }

    /**
     * Return the name text field.
     * @return the field (name)
     */
    public JfwTextField getNameField() {
        if (nameField == null) {
            // Input is limited by the LimitedDocument, here to 32, while configureFieldLengths
            // sets the display width to 40 characters.
            nameField = new JfwTextField(new LimitedDocument(32));
        }
        return nameField;
    }

    /**
     * Return the first name text field.
     * @return the field (first name)
     */
    /** The partner's name (last name) field. */
    public JfwTextField getLastNameField() {
        // Returns the same instance as getNameField; this is the surname field, not the first-name
        // field.
        return getNameField();
    }

    public JfwTextField getPrivatePhoneField() {
        // Other names for the phone fields; they return the same instances as the original
        // getters.
        return getPhonePrivateField();
    }

    public JfwTextField getBusinessPhoneField() {
        return getPhoneBusinessField();
    }

    public JfwTextField getFirstNameField() {
        // Created once and shared by the layout, loading, saving and validation.
        if (firstNameField == null) {
            firstNameField = new JfwTextField(new LimitedDocument(32));
        }
        return firstNameField;
    }

    private BasePanel getBirthDateBlock() {
        if (birthDateBlock == null) {
            // Field and spacer share the extra width in the ratio 1 to 7; with 80 extra pixels,
            // the date field widens by 10 and the spacer takes 70.
            birthDateBlock = new BasePanel();
            birthDateBlock.setLayout(new GridBagLayout());
            birthDateBlock.setOpaque(false);
            birthDateSpacer = new TextLabel(""); //$NON-NLS-1$

            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            c3.gridx = 0;
            c3.gridy = 0;
            c3.fill = GridBagConstraints.HORIZONTAL;
            c3.insets = new Insets(2, 2, 2, 2);
            c3.anchor = GridBagConstraints.WEST;
            c3.weightx = 1.0;
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.fill = GridBagConstraints.HORIZONTAL;
            c4.weightx = 7.0D;
            birthDateBlock.add(getBirthDateField(), c3);
            birthDateBlock.add(birthDateSpacer, c4);
        }

        return birthDateBlock;
    }

    DateField getBirthDateField() {
        if (birthDateField == null) {
            // Created as a BirthYearField and used through the DateField type.
            birthDateField = new BirthYearField();
            birthDateField.setMinYear(1922);
        }
        return birthDateField;
    }

    private BasePanel getAhvBlock() {
        if (ahvBlock == null) {
            // The AHV field has no fill, so it keeps its preferred width inside its cell, and the
            // spacer with weight 7 takes most of the extra space.
            ahvSpacer = new TextLabel(" "); //$NON-NLS-1$
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            ahvBlock = new BasePanel();
            ahvBlock.setLayout(new GridBagLayout());
            ahvBlock.setOpaque(false);
            c3.gridx = 0;
            c3.gridy = 0;
            c3.weightx = 1.0;
            c3.anchor = GridBagConstraints.WEST;
            c3.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.weightx = 7.0D;
            c4.fill = GridBagConstraints.HORIZONTAL;
            ahvBlock.add(getAhvField(), c3);
            ahvBlock.add(ahvSpacer, c4);
        }

        return ahvBlock;
    }

    private MaskedTextField getAhvField() {
        if (ahvField == null) {
            // The AhvDocument controls what can be typed into this masked field.
            ahvField = new MaskedTextField(new AhvDocument());
        }

        return ahvField;
    }

    private BasePanel getConfessionBlock() {
        if (confessionBlock == null) {
            // Same layout as the AHV block: the combo box keeps its preferred width, and the empty
            // spacer takes most of the extra space.
            confessionSpacer = new TextLabel(""); //$NON-NLS-1$
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            confessionBlock = new BasePanel();
            confessionBlock.setLayout(new GridBagLayout());
            confessionBlock.setOpaque(false);
            c3.gridx = 0;
            c3.gridy = 0;
            c3.weightx = 1.0;
            c3.anchor = GridBagConstraints.WEST;
            c3.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.weightx = 7.0D;
            c4.fill = GridBagConstraints.HORIZONTAL;
            confessionBlock.add(getConfessionField(), c3);
            confessionBlock.add(confessionSpacer, c4);
        }

        return confessionBlock;
    }

    LookupComboBox getConfessionField() {
        if (confessionField == null) {
            // Entries come from the application's code list "Konfession"; loading and saving use
            // its numeric codes, not the display text.
            confessionField = new LookupComboBox(new
                LookupComboBoxModel(AppContext.getInstance().getCodeLists().getCodeList("Konfession"))); //$NON-NLS-1$
        }
        return confessionField;
    }

    private JfwTextField getProfessionField() {
        if (professionField == null) {
            professionField = new JfwTextField(new LimitedDocument(30));
        }
        return professionField;
    }

    private JfwTextField getEmployerField() {
        if (employerField == null) {
            employerField = new JfwTextField(new LimitedDocument(40));
        }
        return employerField;
    }

    private BasePanel getDegreeBlock() {
        if (degreeBlock == null) {
            // Puts a "%" label after the degree field; the weight on the label keeps the field at
            // its preferred width.
            percentLabel = new TextLabel("%"); //$NON-NLS-1$
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            degreeBlock = new BasePanel();
            degreeBlock.setLayout(new GridBagLayout());
            degreeBlock.setOpaque(false);
            c3.gridx = 0;
            c3.gridy = 0;
            c3.anchor = GridBagConstraints.WEST;
            c3.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.weightx = 1.0;
            degreeBlock.add(getDegreeField(), c3);
            degreeBlock.add(percentLabel, c4);
        }

        return degreeBlock;
    }

    private JfwTextField getDegreeField() {
        if (degreeField == null) {
            // NumericDocument(3) limits input to three characters; validateInput parses the text
            // and enforces the 0 to 100 range.
            degreeField = new JfwTextField(new NumericDocument(3));
        }

        return degreeField;
    }

    private BasePanel getSelfEmployedBlock() {
        if (selfEmployedBlock == null) {
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            selfEmployedBlock = new BasePanel();
            selfEmployedBlock.setLayout(new GridBagLayout());
            selfEmployedBlock.setOpaque(false);
            c3.gridx = 0;
            c3.gridy = 0;
            c3.anchor = GridBagConstraints.WEST;
            c3.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            c4.weightx = 1.0;
            // The yes radio sits left in its cell and the no radio, with the weight, takes the
            // rest of the row.
            selfEmployedBlock.add(getSelfEmployedYesRadio(), c3);
            selfEmployedBlock.add(getSelfEmployedNoRadio(), c4);
        }

        return selfEmployedBlock;
    }

    /**
     * Get the yes radio button.
     * @return the button.
     */
    /** The yes/no pair of the partner's self-employment (the dialog's scope option pair). */
    public OptionButton getFirstScopeOption() {
        // Aliases that return the same yes and no instances as the original getters.
        return getSelfEmployedYesRadio();
    }

    public OptionButton getSecondScopeOption() {
        return getSelfEmployedNoRadio();
    }

    public OptionButton getSelfEmployedYesRadio() {
        if (selfEmployedYesRadio == null) {
            // Both radios are registered with the single group returned by getButtonGroup.
            selfEmployedYesRadio = new OptionButton("_Ja", getButtonGroup()); //$NON-NLS-1$
        }

        return selfEmployedYesRadio;
    }

    /**
     * Get the no radio button.
     * @return the button.
     */
    public OptionButton getSelfEmployedNoRadio() {
        if (selfEmployedNoRadio == null) {
            selfEmployedNoRadio = new OptionButton("_Nein", getButtonGroup()); //$NON-NLS-1$
        }

        return selfEmployedNoRadio;
    }

    private JfwTextField getOwnerField() {
        if (ownerField == null) {
            // Owner and employer fields allow up to 40 characters of input.
            ownerField = new JfwTextField(new LimitedDocument(40));
        }

        return ownerField;
    }

    private BasePanel getContactBlock() {
        if (contactBlock == null) {
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            contactBlock = new BasePanel();
            contactBlock.setLayout(new GridBagLayout());
            contactBlock.setOpaque(false);
            c3.gridx = 0;
            c3.gridy = 0;
            // Equal weights split extra width evenly between the private and business phone
            // fields.
            c3.weightx = 1.0;
            c3.fill = GridBagConstraints.HORIZONTAL;
            c3.anchor = GridBagConstraints.WEST;
            c3.insets = new Insets(2, 2, 2, 2);
            c4.gridx = 1;
            c4.gridy = 0;
            c4.weightx = 1.0;
            c4.fill = GridBagConstraints.HORIZONTAL;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            contactBlock.add(getPhonePrivateField(), c3);
            contactBlock.add(getPhoneBusinessField(), c4);
        }

        return contactBlock;
    }

    /**
     * Get the private phone number text field.
     * @return the field.
     */
    public JfwTextField getPhonePrivateField() {
        if (phonePrivateField == null) {
            // Both phone fields allow up to 20 characters of input, with a display width of 19 set
            // in configureFieldLengths.
            phonePrivateField = new JfwTextField(new LimitedDocument(20));
        }
        return phonePrivateField;
    }

    /**
     * Get the business phone number text field.
     * @return the field.
     */
    public JfwTextField getPhoneBusinessField() {
        if (phoneBusinessField == null) {
            phoneBusinessField = new JfwTextField(new LimitedDocument(20));
        }
        return phoneBusinessField;
    }

    private JfwTextField getEmailField() {
        if (emailField == null) {
            // Created as an EmailTextField but returned as a JfwTextField, so callers use only the
            // plain text-field methods.
            emailField = new EmailTextField(new LimitedDocument(40));
        }

        return emailField;
    }

    private BasePanel getLivesTogetherPanel() {
        // The option panel is stored in the childrenBlock field. It is titled with the
        // lives-together question, its label takes all extra width, and the option keeps its
        // natural size.
        if (childrenBlock == null) {
            childrenLabel = new TextLabel("_LblKinderImHaushalt"); //$NON-NLS-1$
            GridBagConstraints c3 = new GridBagConstraints();
            GridBagConstraints c4 = new GridBagConstraints();
            childrenBlock = new BasePanel();
            childrenBlock.setLayout(new GridBagLayout());
            childrenBlock.setOpaque(false);
            childrenBlock.setBorder(BorderFactory.createTitledBorder(null, LanguageManager.getInstance().getText("_LblLebenSieImKonkubinat"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, (Font)null, (Color)null)); //$NON-NLS-1$
            c3.anchor = GridBagConstraints.WEST;
            c3.gridx = 0;
            c3.gridy = 0;
            c3.insets = new Insets(2, 2, 2, 2);
            c3.weightx = 1.0;
            c4.gridx = 1;
            c4.gridy = 0;
            c4.anchor = GridBagConstraints.WEST;
            c4.insets = new Insets(2, 2, 2, 2);
            childrenBlock.add(childrenLabel, c3);
            childrenBlock.add(getLivesTogetherRadio(), c4);
        }

        return childrenBlock;
    }

    /**
     * Get the lives in konkubinat radio button.
     * @return the button.
     */
    public OptionButton getLivesTogetherRadio() {
        if (livesTogetherRadio == null) {
            // Unlike the self-employment radios, this option is not added to any button group, so
            // it can be set or cleared alone.
            livesTogetherRadio = new OptionButton("_Ja"); //$NON-NLS-1$
        }

        return livesTogetherRadio;
    }

    /**
     * Get the income panel.
     * @return income panel
     */
    public MunicipalityPanel getIncomePanel() {
        if (incomePanel == null) {
            // Created with the parent dialog; loadFields, saveFields and validateInput call its
            // load, save and validateMunicipality methods.
            incomePanel = new MunicipalityPanel(getParentForm());
        }
        return incomePanel;
    }

    private BasePanel getBottomBlock() {
        if (bottomBlock == null) {
            // The municipality panel fills the extra width, and the password panel on the right
            // only stretches in height.
            GridBagConstraints c7 = new GridBagConstraints();
            GridBagConstraints c8 = new GridBagConstraints();
            bottomBlock = new BasePanel();
            bottomBlock.setLayout(new GridBagLayout());
            bottomBlock.setOpaque(false);
            c7.gridx = 0;
            c7.gridy = 0;
            c7.anchor = GridBagConstraints.WEST;
            c7.fill = GridBagConstraints.BOTH;
            c7.insets = new Insets(0, 0, 0, 0);
            c7.weightx = 1.0;
            c8.gridx = 1;
            c8.gridy = 0;
            c8.insets = new Insets(0, 0, 0, 0);
            c8.fill = GridBagConstraints.VERTICAL;
            bottomBlock.add(getIncomePanel(), c7);
            bottomBlock.add(getParticipantPanel(), c8);
        }

        return bottomBlock;
    }

    private PasswordPanel getParticipantPanel() {
        if (participantPanel == null) {
            // Created with the parent dialog; loadFields calls syncCheckBox, saveFields calls save
            // and validateInput calls isComplete on it.
            participantPanel = new PasswordPanel(getParentForm());
        }
        return participantPanel;
    }

    private OptionButtonGroup getButtonGroup() {
        if (buttonGroup == null) {
            // One shared group for the two self-employment radios.
            buttonGroup = new OptionButtonGroup();
        }

        return buttonGroup;
    }

    /**
     * @return Returns the parentForm.
     */
    public MasterDataDialog getParentForm() {
        return parentForm;
    }

    /** The option that changes the scope of the page (lives in konkubinat). */
    public OptionButton getScopeCheckBox() {
        // Another name for the lives-together option, returning the same instance.
        return getLivesTogetherRadio();
    }

    /** The page's municipality panel (other name of getIncomePanel). */
    public MunicipalityPanel getLocalityPanel() {
        return getIncomePanel();
    }

    /** The spouse page offers no separate address for the partner: this box is never shown nor selected. */
    public javax.swing.JCheckBox getSeparateAddressCheckBox() {
        // Each call builds a new check box that is never added to this panel and that no other
        // method here reads, so changes made to it have no effect.
        return new javax.swing.JCheckBox();
    }
}
