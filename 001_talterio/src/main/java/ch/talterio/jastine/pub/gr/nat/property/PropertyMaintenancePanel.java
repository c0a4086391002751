/*
 * Swing panel that shows and derives a property's flat-rate maintenance deduction for a Kanton
 * column and a Bund column. It reads its inputs from sibling panels of the host
 * PropertyEntryDialog and its stored values from the host's current row. recalculateBund and
 * recalculateKanton choose a 10 or 20 percent rate from the building year and apply it to summed
 * income fields. They write the rate and the amount into read-only fields, then reconcile the
 * flat-rate check boxes with any effective cost rows and prior-year energy-saving amounts,
 * prompting the user and possibly clearing those rows through resetCosts. loadFromTable copies row
 * values into the controls and sets which fields are enabled, and saveToTable writes them back.
 * The check boxes, the effective-cost button and a focus listener on host fields trigger these
 * paths, so the host's panels must exist before construction.
 */
package ch.talterio.jastine.pub.gr.nat.property;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.pub.gr.nat.dialogs.NumberField;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.controls.Button;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.controls.Panel;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel for the maintenance cost deductions of a Liegenschaft. Calculates
 * the pauschal and prozentual values for Kanton and Bund.
 */
public class PropertyMaintenancePanel extends BasePropertyPanel {

    /**
     * Built lazily by getRootPanel and reused after the first call.
     */
    private Panel rootPanel = null;
    /**
     * Built lazily by getCostPanel; it holds every label, field, check box and the button of this
     * panel.
     */
    private Panel costPanel = null;
    
    private TextLabel baurechtszinsLabel = null;
    private NumberField baurechtszinsField = null;
    private TextLabel unterhaltskostenLabel = null;
    
    private TextLabel pauschalLabel = null;
    private CheckBox kantonCheckBox = null;
    private TextLabel kantonInFrLabel = null;
    private NumberField kantonPauschalField = null;
    private TextLabel kantonInProzLabel = null;
    private NumberField kantonProzField = null;
    private CheckBox bundCheckBox = null;
    private TextLabel bundInProzLabel = null;
    private NumberField bundPauschalField = null;
    private TextLabel bundInFrLabel = null;
    private NumberField bundProzField = null;
    private Button erfButton = null;
    /**
     * Owning dialog; it supplies the current data row, the tax year and the sibling panels whose
     * fields feed the recalculations.
     */
    private PropertyEntryDialog host = null;
    private Item tableRef = null;
    /**
     * Effective prior-year Kanton value, loaded from the row; when it is nonzero, the Kanton
     * flat-rate fields are disabled.
     */
    private NumberField kantonTnaField = null;
    /**
     * Bund counterpart of kantonTnaField; when it is nonzero, the Bund flat-rate fields are
     * disabled.
     */
    private NumberField bundTnaField = null;
    private TextLabel effektivLabel = null;
    
    /**
     * Prior-year energy-saving amount for Kanton; a positive value clears the Kanton flat-rate
     * check box with an info message.
     */
    private NumberField kantonEnergieField = null;
    /**
     * Bund counterpart of kantonEnergieField, checked the same way against the Bund check box.
     */
    private NumberField bundEnergieField = null;
    private TextLabel energieVorjahrLabel = null;
    
    // label to display Sparmassnahmen info text
    private TextLabel energieInfoLabel = null;

    
    /**
     * Direction codes passed to resetCosts to pick which cost column and which effective field are
     * cleared.
     */
    private static int KANTON = 1;
    private static int BUND = 2; 
    
    /**
     * Creates a new instance of <code>PropertyMaintenancePanel</code>
     * 
     * @param host - a reference to the host <code>PropertyEntryDialog</code>
     */
    public PropertyMaintenancePanel(PropertyEntryDialog host) {
        // The superclass must be set up before any of this panel's own state is touched.
        super();
        // host must be assigned before initialize, because registerFocusListeners reaches through
        // getHost into the host's other panels.
        this.host = host;
        // Builds the whole component tree and registers the focus listener on the host's fields.
        initialize();
    }

    /**
     * This method initializes the <code>PropertyMaintenancePanel</code>.
     */
    private void initialize() {
        // Title text comes from the Translator using the key; the null font and colour leave the
        // look-and-feel defaults in place.
        TitledBorder tb = BorderFactory.createTitledBorder(null, Translator.getInstance().translate(
                "_LblAbzuege"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null);

        // BorderLayout lets the single root panel sit in NORTH and keep its preferred height
        // instead of stretching.
        this.setLayout(new BorderLayout());
        // The empty border outside the titled border adds a 10-pixel gap below the title frame.
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(0, 0, 10, 0), tb));
          
        // Calling getRootPanel here builds the cost panel and all field getters, so the fields
        // exist before any recalculation runs.
        this.add(getRootPanel(), BorderLayout.NORTH);
        // register for focus changes of potentially changing fields
        registerFocusListeners();
    }
    
    /**
     * Registers the controls of the UI that can affect the TA calculation
     * with an appropriate <code>FocusLostListener</code> instance.
     */
    private void registerFocusListeners() {
        // One listener instance, handed this panel, is shared by all three host fields registered
        // below.
        FocusLostListener l = new FocusLostListener(this);
        // The host's property panel and owner panel must already be built, or these getter chains
        // fail during construction.
        getHost().getPropertyPanel().getBaujahrField().addFocusListener(l);
        getHost().getOwnerPanel().getResidentialField().addFocusListener(l);
        getHost().getOwnerPanel().getRentalField().addFocusListener(l);
    }
    
    /**
     * Activates or deactivates the panels controls.
     * 
     * @param value if <code>false</code> the controls get deactivated
     */
    public void setActive(boolean value) {
        // Only deactivation does anything here; it delegates to clear with recalculate set to
        // false.
        if (!value) {
            clear(false);  
        }   
    }
    
    /**
     * Clears the input fields.
     * 
     * @param recalculate - if <code>true</code> the fields are cleared and
     * the values recalculated, otherwise nothing happens
     */
    public void clear(boolean recalculate) {
        // All resets and the two recalculations run only when recalculate is true.
        if (recalculate) {
            // Clearing the effective (TNA) fields before recalculating lets the flat-rate fields
            // come out enabled in the recalculations below.
            getKantonTnaField().setValue(null);
            getBundTnaField().setValue(null);
            getKantonEnergieField().setValue(null);
            getBundEnergieField().setValue(null);
            getBaurechtszinsField().setValue(null);
            // Both check boxes are reselected, so the recalculations treat flat rate as chosen and
            // may ask about effective cost rows still present in the table.
            getKantonCheckBox().setSelected(true);
            getBundCheckBox().setSelected(true);
            getKantonProzField().setValue(null);
            getBundProzField().setValue(null);
            getKantonPauschalField().setValue(null);
            getBundPauschalField().setValue(null);
            
            // Bund runs first, then Kanton; each one rewrites its rate and amount fields from the
            // host inputs and resets its own enabled state.
            recalculateBund(); // force one valid bund iteration
            recalculateKanton(); // and one kanton iteration to enable/disable controls
        }
    }
    
    /**
     * Calculates the pauschal and prozentual Bund values.
     */
    public void recalculateBund() {
        // The building-year text from the property panel drives the rate; an empty text yields 0,
        // which skips the whole income calculation.
        String bGS = getHost().getPropertyPanel().getBaujahrField().getText();
        // Non-numeric text makes Integer.parseInt throw NumberFormatException, which this method
        // does not catch.
        int eigeneGebaeudeAmPersonenstand = 
            (!PathUtil.hasText(bGS)) ? 0 : Integer.parseInt(bGS);
        
        int bundPauschalSatz = 0;
        int bundPauschal = 0;
        // With no building year, the rate and amount stay 0 and are still written to the fields
        // below.
        if (eigeneGebaeudeAmPersonenstand != 0) {
            
            // With host year Y, a building year of Y-9 or later gives 10 percent, and a year of
            // Y-10 or earlier gives 20 percent.
            if (Integer.parseInt(bGS) > 
                getHost().getYear() - 10) { 
                // kleiner als zehn Jahre("zehnjahresgrenze")
                bundPauschalSatz = 10;
            } else {
                // Older buildings get the higher flat rate.
                bundPauschalSatz = 20;
            }        
            // Each income field is read as text; empty text counts as 0, and the cast to int drops
            // any fractional part of the parsed number.
            String einkuenfteWohnungText = getHost().getOwnerPanel().getResidentialField().getText();
            int einkuenfteWohnung =  PathUtil.hasText(einkuenfteWohnungText) ? 
                (int) parseNumber(einkuenfteWohnungText) : 0;
            // The holiday own-use amount is gathered here so that it is reduced together with the
            // residential amount in the step below.
            String einkuenfteZweitWohnungText = getHost().getOwnerPanel().getHolidayOwnUseField().getText();
            int einkuenfteZweitWohnung = PathUtil.hasText(einkuenfteZweitWohnungText) ? 
                (int) parseNumber(einkuenfteZweitWohnungText) : 0;
            
            
            // Only residential plus holiday own-use make up the subtotal that the Kanton check
            // below may reduce.
            einkuenfteWohnung += einkuenfteZweitWohnung;
            // check for 80% deduction
            AttachmentTypes at = AppContext.getInstance().getCodeLists().getCodeList("Kanton");
            // An index of -1 means no selection, and the lookup is skipped rather than calling get
            // with -1.
            if (getHost().getPropertyPanel().getKantonCombo().getSelectedTypeIndex() != -1) {
                if (((AttachmentType) at.get(getHost().getPropertyPanel().getKantonCombo()
                        .getSelectedTypeIndex())).getCode().equals("GR")) {
                    // The compound assignment on an int truncates the result, for example 10001 *
                    // 0.8 = 8000.8 becomes 8000.
                    einkuenfteWohnung *= 0.8;
                }
            }
            
            // Potential mietzins income
            String einkuenfteTWohnungText = getHost().getOwnerPanel().getRentalField().getText();
            int einkuenfteTWohnung = PathUtil.hasText(einkuenfteTWohnungText) ? 
                (int) parseNumber(einkuenfteTWohnungText) : 0;
            
            // Example: own use 10000 with code "GR" gives 8000; adding rental 5000 gives 13000.
            einkuenfteWohnung += einkuenfteTWohnung;
            
            // Professional share of holiday home
            String einkuenfteZweitTWohnungText = getHost().getOwnerPanel().getHolidayIncomeField().getText();
            // The professional share of the holiday home is likewise added unreduced.
            int einkuenfteZweitTWohnung = PathUtil.hasText(einkuenfteZweitTWohnungText) ? 
                (int) parseNumber(einkuenfteZweitTWohnungText) : 0;
            
            einkuenfteWohnung += einkuenfteZweitTWohnung;
            
            // Integer division truncates, for example 13000 * 20 / 100 = 2600 and 1234 * 10 / 100
            // = 123; a negative income sum is floored to 0 by Math.max.
            bundPauschal = 
                Math.max((einkuenfteWohnung * bundPauschalSatz) / 100, 0); 
        }
        
        // The int results are turned into strings and parsed back into Double objects for the
        // fields; this happens whatever the check box state is.
        getBundProzField().setValue(parseDoubleObject(Integer.toString(bundPauschalSatz)));
        getBundPauschalField().setValue(parseDoubleObject(Integer.toString(bundPauschal)));
        
        boolean costsEntered = false;
        // check if einente Kosten have been entered
        Table table = (Table) getTable().getCell("PU_TblUnterhaltskosten");
        for (int i=0; i < table.getRowCount(); ++i) {
            Item ic = table.getRowAt(i);
            if (((ModelField) ic.getCell("PU_ColNABetragBund")).hasValue()) {
                costsEntered = true;
                break;
            }
        }
        
        // Choosing flat rate while effective Bund amounts exist forces a choice: a return of 0 is
        // taken as yes and clears those amounts, and any other answer unchecks the box.
        if (getBundCheckBox().isSelected() && costsEntered) {
            // This confirmation uses the host dialog as its parent and passes message keys rather
            // than literal text.
            if (MessageUtil.showConfirm(host,
                    "_ProgramName",
                    "_LiegenschaftenEffBund", 
                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION) == 0) {
                resetCosts(BUND);
                
            } else /* aborting is not allowed, it's a question! */ {
                // Unchecking here keeps the effective amounts and drops the flat rate, so the two
                // never stay active together after the prompt.
                bundCheckBox.setSelected(false);
            }
        } 
        
        // A nonzero effective Bund value disables both flat-rate fields; they were already made
        // non-editable when they were created.
        if (parseNumber(getBundTnaField().getText()) != 0) {
            bundPauschalField.setEnabled(false);
            bundProzField.setEnabled(false);
        } else {
            bundPauschalField.setEnabled(true);
            bundProzField.setEnabled(true);
        }
        
        // The energy-saving amount defaults to 0 when the field holds no value; otherwise its
        // value's string form is parsed as a double.
        double bundEnergie = 0;
        if (getBundEnergieField().getValue() != null) {
            bundEnergie = Double.parseDouble(getBundEnergieField().getValue().toString());
        }
        
        // Check for Sparmaßnahmen
        if (bundCheckBox.isSelected() && bundEnergie > 0) { 
            // A positive prior-year energy-saving amount cannot stay combined with the Bund flat
            // rate: a message is shown, focus moves to the field, and the box is cleared.
            showMessageAndFocus(getBundEnergieField(), "_SparmassnahmenInfoBD", "_SparmassnahmenInfo");
            bundCheckBox.setSelected(false);
        } 
    }
    
    /**
     * Calculates the pauschal and prozentual Kantonssteuer values.
     */
    public void recalculateKanton() {
        // This mirrors recalculateBund, but it has no code-list reduction and sums all four income
        // fields in full.
        String bGS = getHost().getPropertyPanel().getBaujahrField().getText();
        int eigeneGebaeudeAmPersonenstand = 
            (!PathUtil.hasText(bGS)) ? 0 : Integer.parseInt(bGS);
        
        // Same building-year rule as Bund: 10 percent for buildings younger than ten years, 20
        // percent otherwise, and 0 without a year.
        int kantonPauschalSatz = 0;
        int kantonPauschal = 0;
        if (eigeneGebaeudeAmPersonenstand != 0) {
            
            if (Integer.parseInt(bGS) > getHost().getYear() - 10) { 
                // kleiner als zehn Jahre("zehnjahresgrenze")
                kantonPauschalSatz = 10;
            } else {
                kantonPauschalSatz = 20;
            }       
            String einkuenfteWohnungText = getHost().getOwnerPanel().getResidentialField().getText();
            // Empty text counts as 0, and the int cast drops fractions, exactly as on the Bund
            // side.
            int einkuenfteWohnung = PathUtil.hasText(einkuenfteWohnungText) ? 
                (int) parseNumber(einkuenfteWohnungText) : 0;
            
            // Professional share of holiday home
            String einkuenfteZweitTWohnungText = getHost().getOwnerPanel().getHolidayIncomeField().getText();
            int einkuenfteZweitTWohnung = PathUtil.hasText(einkuenfteZweitTWohnungText) ? 
                (int) parseNumber(einkuenfteZweitTWohnungText) : 0;
            
            // The order of the additions does not change the sum, because no reduction is applied
            // in between.
            einkuenfteWohnung += einkuenfteZweitTWohnung;
            // Holiday home use
            String einkuenfteZweitWohnungText = getHost().getOwnerPanel().getHolidayOwnUseField().getText();
            int einkuenfteZweitWohnung = PathUtil.hasText(einkuenfteZweitWohnungText) ? 
                (int) parseNumber(einkuenfteZweitWohnungText) : 0;
            
            einkuenfteWohnung += einkuenfteZweitWohnung;
            // Potential mietzins income
            String einkuenfteTWohnungText = getHost().getOwnerPanel().getRentalField().getText();
            int einkuenfteTWohnung = PathUtil.hasText(einkuenfteTWohnungText) ? 
                (int) parseNumber(einkuenfteTWohnungText) : 0;
            
            // Example: own 10000 + holiday income 0 + holiday own use 2000 + rental 5000 = 17000
            // in total.
            einkuenfteWohnung += einkuenfteTWohnung;
            
            // With that total of 17000 at 10 percent, the amount is 17000 * 10 / 100 = 1700; a
            // negative total is floored to 0.
            kantonPauschal = 
                Math.max((einkuenfteWohnung * kantonPauschalSatz) / 100, 0); 
            
        }
        
        // Rate and amount are written back as Double objects parsed from their int string form.
        getKantonProzField().setValue(parseDoubleObject(Integer.toString(kantonPauschalSatz)));
        getKantonPauschalField().setValue(parseDoubleObject(Integer.toString(kantonPauschal)));
        
        boolean costsEntered = false;
        // check if einente Kosten have been entered
        Table table = (Table) getTable().getCell("PU_TblUnterhaltskosten");
        for (int i=0; i < table.getRowCount(); ++i) {
            Item ic = table.getRowAt(i);
            if (((ModelField) ic.getCell("PU_ColNABetragKT")).hasValue()) {
                costsEntered = true;
                break;
            }
        }
        
        // Same confirmation as for Bund, with the Kanton message key; yes clears the Kanton cost
        // amounts.
        if (getKantonCheckBox().isSelected() && costsEntered) {
            if (MessageUtil.showConfirm(host,
                    "_ProgramName",
                    "_LiegenschaftenEffKanton", 
                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION) == 0) {
                resetCosts(KANTON);
                
            } else /* aborting is not allowed, it's a question! */ {
                // Declining keeps the effective Kanton costs and unchecks the flat-rate box.
                kantonCheckBox.setSelected(false);
            }
        } 
        
        // A nonzero effective Kanton value locks both Kanton flat-rate fields.
        if (parseNumber(getKantonTnaField().getText()) != 0) {
            kantonProzField.setEnabled(false);
            kantonPauschalField.setEnabled(false);
        } else {
            kantonProzField.setEnabled(true);
            kantonPauschalField.setEnabled(true);    
        }
        
        // A missing value counts as 0, so only a positive parsed amount triggers the info message.
        double kantonEnergie = 0;
        if (getKantonEnergieField().getValue() != null) {
            kantonEnergie = Double.parseDouble(getKantonEnergieField().getValue().toString());
        }
        
        // Check for Sparmaßnahmen
        if (kantonCheckBox.isSelected() && kantonEnergie > 0) { 
            // A message is shown, focus moves to the Kanton energy field, and the Kanton flat rate
            // is deselected.
            showMessageAndFocus(getKantonEnergieField(), "_SparmassnahmenInfoKT", "_SparmassnahmenInfo");
            kantonCheckBox.setSelected(false);
        } 

    }
    
    /**
     * Resets the actual costs for kanton or bund.
     * 
     * @param direction - defines if the bund or the kanton costs are reset.
     */
    private void resetCosts(int direction) {
        // These flags are the check box states that saveToTable stores in the row as 1 or 0.
        double kantonPauschal = getTable().getCell("LA1_ColBAPauschalKt").getDoubleValue();
        double bundPauschal = getTable().getCell("LA1_ColBAPauschalBund").getDoubleValue();

        // Every row of the nested cost table is visited, and only the column for the chosen
        // direction is nulled.
        Table table = (Table) getTable().getCell("PU_TblUnterhaltskosten");
        for (int i=0; i < table.getRowCount(); ++i) {
            Item ic = table.getRowAt(i);
            
            // The Kanton direction clears the Kanton amount column in each row.
            if (direction == KANTON) {
                ((ModelField) ic.getCell("PU_ColNABetragKT")).setValue(null);
                if (bundPauschal == 1) {
                    ((ModelField) ic.getCell("PU_ColNABetragKT")).setValue(null);
                }    
            }
            // The Bund direction clears the Bund amount column in each row.
            if (direction == BUND) {
                ((ModelField) ic.getCell("PU_ColNABetragBund")).setValue(null);
                if (kantonPauschal == 1) {
                    ((ModelField) ic.getCell("PU_ColNABetragBund")).setValue(null);
                }   
            }
        }
        // The prior-year effective values are read from the row, not from the on-screen fields.
        double bundTnaEffektivVorjahr = 
            getTable().getCell("LA1_ColTNAEffektivBundPU").getDoubleValue();
        double kantonTnaEffektivVorjahr = 
            getTable().getCell("LA1_ColTNAEffektivKTPU").getDoubleValue();
        // Kanton's effective field is zeroed, and Bund's is zeroed too only when the row holds no
        // Bund effective value.
        if (direction == KANTON) {
            kantonTnaField.setValue(0);
            if (bundTnaEffektivVorjahr == 0) {
                bundTnaField.setValue(0);
            }    
        }
        // The Bund case is symmetrical: its own field is zeroed, and Kanton's only when the row's
        // Kanton effective value is 0.
        if (direction == BUND) {
            bundTnaField.setValue(0);
            if (kantonTnaEffektivVorjahr == 0) {
                kantonTnaField.setValue(0);
            }    
        }
       
        // Walking backwards keeps the indices of unvisited rows valid when removeRow shifts later
        // rows down; for example, removing row 2 of 3 leaves rows 0 and 1 where they were.
        for (int i=table.getRowCount()-1; i >=0; --i) {
            Item ic = table.getRowAt(i);
            
            ModelField kantonBetrag = (ModelField) ic.getCell("PU_ColNABetragKT");
            ModelField bundBetrag = (ModelField) ic.getCell("PU_ColNABetragBund");

            // A row is dropped only when both amount columns are empty, so rows that still carry
            // the other direction's amount survive.
            if (!kantonBetrag.hasValue() && !bundBetrag.hasValue()) {
                table.removeRow(i);
            }
        }
    }

    /**
     * Loads the data from the table into the GUI controls.
     */
    public void loadFromTable() {
        // Each control is filled from its row column through initValue; the flat-rate figures are
        // taken as stored and not recalculated here.
        getBaurechtszinsField().initValue(new Double(
                getTable().getCell("LA1_ColNABaurechtzins").getDoubleValue()));
        
        getKantonCheckBox().setSelectedValue((int) getTable().
                getCell("LA1_ColBAPauschalKt").getDoubleValue() == 1);

        // For a new row the box starts checked; otherwise it is checked only when the stored flag,
        // truncated to int, equals 1 (1.0 checks it, 0.0 or 2.0 does not).
        getKantonCheckBox().setSelectedValue(
                (getHost().isNewRow()) ? true 
                : (int) getTable().
                    getCell("LA1_ColBAPauschalKt").getDoubleValue() == 1);

        // Bund follows the same rule: checked for a new row, otherwise checked only when its
        // stored flag is 1.
        getBundCheckBox().setSelectedValue(
                (getHost().isNewRow()) ? true 
                : (int) getTable().
                    getCell("LA1_ColBAPauschalBund").getDoubleValue() == 1);
        
        // The flat-rate amount and percentage fields get the values last saved from this dialog.
        getKantonPauschalField().initValue(new Double(
                getTable().getCell("LA1_ColNAPauschalDialogKT").getDoubleValue()));
        
        getBundPauschalField().initValue(new Double(
                getTable().getCell("LA1_ColNAPauschalDialogBund").getDoubleValue()));
        
        getKantonProzField().initValue(new Double(
                getTable().getCell("LA1_ColNAProzDialogKT").getDoubleValue()));
        
        getBundProzField().initValue(new Double(
                getTable().getCell("LA1_ColNAProzDialogBund").getDoubleValue()));
        
        // The effective values shown here are the ones that drive the enabling below and the reset
        // logic in resetCosts.
        getKantonTnaField().initValue(new Double(
                getTable().getCell("LA1_ColTNAEffektivKTPU").getDoubleValue()));    
        
        getBundTnaField().initValue(new Double(
                getTable().getCell("LA1_ColTNAEffektivBundPU").getDoubleValue()));  

        // The prior-year energy-saving amounts are restored for both columns.
        getKantonEnergieField().initValue(new Double(
                getTable().getCell("LA1_ColTNAEnergiesparmassnahmenVorjahrKTPU").getDoubleValue()));
        
        getBundEnergieField().initValue(new Double(
                getTable().getCell("LA1_ColTNAEnergiesparmassnahmenVorjahrBundPU").getDoubleValue()));
        
        // The cast expects the Double handed to initValue above; a nonzero effective Kanton value
        // disables the Kanton flat-rate fields.
        if (((Double) kantonTnaField.getValue()).doubleValue() != 0) {
            kantonPauschalField.setEnabled(false);
            kantonProzField.setEnabled(false);
        } else {
            kantonPauschalField.setEnabled(true);
            kantonProzField.setEnabled(true);   
        }
        
        // The same rule is applied to the Bund fields, based on the Bund effective value.
        if (((Double) bundTnaField.getValue()).doubleValue() != 0) {
            bundPauschalField.setEnabled(false);
            bundProzField.setEnabled(false);
        } else {
            bundPauschalField.setEnabled(true);
            bundProzField.setEnabled(true);   
        }
  
        // The energy fields are created non-editable, so they become editable only after the first
        // load from the row.
        kantonEnergieField.setEnabled(true);
        kantonEnergieField.setEditable(true);
        
        bundEnergieField.setEnabled(true);
        bundEnergieField.setEditable(true);
    }
    
    /**
     * Writes the data from the GUI input fields into the table.
     */
    public void saveToTable() {
        ((ModelField) getTable().getCell("LA1_ColNABaurechtzins")).setValue(
                parseDoubleObject(getBaurechtszinsField().getText()), false);
        
        ((ModelField) getTable().getCell("LA1_ColNABaurechtzinsBund")).setValue(
                parseDoubleObject(getBaurechtszinsField().getText()), false);
        
        ((ModelField) getTable().getCell("LA1_ColBAPauschalKt")).setValue(
                new Double(PathUtil.toNumber(
                    getKantonCheckBox().isSelected())), false);
        
        ((ModelField) getTable().getCell("LA1_ColBAPauschalBund")).setValue(
                new Double(PathUtil.toNumber(
                    getBundCheckBox().isSelected())), false);
        
        ((ModelField) getTable().getCell("LA1_ColNAPauschalDialogKT")).setValue(
                parseDoubleObject(getKantonPauschalField().getText()), false);
        
        ((ModelField) getTable().getCell("LA1_ColNAPauschalDialogBund")).setValue(
                parseDoubleObject(getBundPauschalField().getText()), false);

        ((ModelField) getTable().getCell("LA1_ColNAProzDialogKT")).setValue(
                parseDoubleObject(getKantonProzField().getText()), false);
        
        ((ModelField) getTable().getCell("LA1_ColNAProzDialogBund")).setValue(
                parseDoubleObject(getBundProzField().getText()), false);
 
        ((ModelField) getTable().
            getCell("LA1_ColTNAEnergiesparmassnahmenVorjahrKTPU")).setValue(
                parseDoubleObject(getKantonEnergieField().getText()), false);
        
        ((ModelField) getTable().
            getCell("LA1_ColTNAEnergiesparmassnahmenVorjahrBundPU")).setValue(
                parseDoubleObject(getBundEnergieField().getText()), false);
    }
    
    /**
     * Returns if this panel contains valid data.
     * 
     * @return <code>true</code> if the data is valid
     */
    public boolean isDataValid() {
        // nothing to do at the moment
        return true;
    }
    
    // Check if either the kanton or the bund controls need to be disabled
    // if Sparmassnahmen are being entered
    
    /**
     * Checks if Sparmassnahmen were entered. If this is the case, an info
     * message is shown and the affected check boxes are deselected.
     * 
     * @return <code>true</code> if a message was shown
     */
    public boolean checkSparmassnahmen() {
        // Both amounts default to 0, so a field holding no value never triggers its message.
        double kantonEnergie = 0;
        double bundEnergie = 0;

        // This stays false unless at least one message is shown.
        boolean result = false;
        
        // When both energy fields are null, nothing is checked and false is returned.
        if (getKantonEnergieField().getValue() != null || getBundEnergieField().getValue() != null) {

            if (getKantonEnergieField().getValue() != null) {
                kantonEnergie = Double.parseDouble(getKantonEnergieField().getValue().toString());
            }
            
            if (getBundEnergieField().getValue() != null) {
                bundEnergie = Double.parseDouble(getBundEnergieField().getValue().toString());
            }
            
            // Check for combined Sparmaßnahmen Bund and Kanton
            if (kantonCheckBox.isSelected() && kantonEnergie > 0 &
                bundCheckBox.isSelected() && bundEnergie > 0) { 
                // When both flat rates are checked and both amounts are positive, one combined
                // message is shown instead of two, focus goes to the Kanton field, and both boxes
                // are cleared.
                result = showMessageAndFocus(getKantonEnergieField(), "_SparmassnahmenInfoKTBD", "_SparmassnahmenInfo");
                kantonCheckBox.setSelected(false);
                bundCheckBox.setSelected(false);
            } else {
                // Check for Sparmaßnahmen Kanton
                if (kantonCheckBox.isSelected() && kantonEnergie > 0) { 
                    // Only the Kanton side qualifies here; its box is cleared and focus goes to
                    // the Kanton energy field.
                    result = showMessageAndFocus(getKantonEnergieField(), "_SparmassnahmenInfoKT", "_SparmassnahmenInfo");
                    kantonCheckBox.setSelected(false);
                }
                
                // Check for Sparmaßnahmen Bund
                if (bundCheckBox.isSelected() && bundEnergie > 0) { 
                    // The Bund side is checked on its own, so it can still fire after a
                    // Kanton-only message.
                    result = showMessageAndFocus(getBundEnergieField(), "_SparmassnahmenInfoBD", "_SparmassnahmenInfo");
                    bundCheckBox.setSelected(false);
                }  
            }
        }

        // true means that at least one message was shown and at least one box was deselected.
        return result;
    }
    /**
     * This method initializes the root panel of this class.
     * 
     * @return the root panel of this class
     */
    private Panel getRootPanel() {
        // Built once: a single grid cell holds the cost panel and stretches it across the width.
        if (rootPanel == null) {
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            rootPanel = new Panel();
            rootPanel.setLayout(new GridBagLayout());
            gridBagConstraints15.gridx = 0;
            gridBagConstraints15.gridy = 0;
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.fill = GridBagConstraints.BOTH;
            gridBagConstraints15.weightx = 1.0;

            // The cost panel is built inside this call through getCostPanel.
            rootPanel.add(getCostPanel(), gridBagConstraints15);
        }
        return rootPanel;
    }

    /**
     * This method initializes the cost panel of this class.
     * 
     * @return the cost panel of this class
     */
    private Panel getCostPanel() {
        // Grid layout: row 0 holds the building-right interest; row 1 holds headings; rows 2 and 3
        // hold Kanton and Bund (check box in column 1, rate field in column 3, amount field in
        // column 5, effective field in column 6, energy field in column 8); row 4 holds the info
        // text.
        if (costPanel == null) {      
            // The info label is created with its message key, like every other label in this
            // panel.
            energieInfoLabel = new TextLabel(
            "_LblEnergiesparmassnahmenVorjahrInfo");
            
            GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
            energieVorjahrLabel = new TextLabel(
                "_LblEnergiesparmassnahmenVorjahr");
            GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
            effektivLabel = new TextLabel("_LblEffektiv");
            GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
            bundInFrLabel = new TextLabel("_LblInFr");
            GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            bundInProzLabel = new TextLabel("_LblInProz");
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            kantonInProzLabel = new TextLabel("_LblInFr");
            kantonInFrLabel = new TextLabel("_LblInProz");
            pauschalLabel = new TextLabel("_LblPauschal");
            unterhaltskostenLabel = new TextLabel("_LblUnterhaltskosten");
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            baurechtszinsLabel = new TextLabel("_LblBaurechtszinsen");
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            costPanel = new Panel();
            costPanel.setLayout(new GridBagLayout());
            
            // Building-right interest label at column 0 of row 0, with a wide right inset that
            // separates it from its field.
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.insets = new Insets(2, 2, 2, 27);
            
            // The building-right interest field spans columns 1 and 2 and fills horizontally.
            gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = 0;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(2, 3, 2, 5);
            gridBagConstraints7.gridwidth = 2;
            
            // The maintenance-cost heading sits at column 0 of row 1.
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.gridx = 0;
            gridBagConstraints15.gridy = 1;
            gridBagConstraints15.insets = new Insets(2, 2, 2, 48);
            
            gridBagConstraints13.anchor = GridBagConstraints.WEST;
            gridBagConstraints13.gridx = 1;
            gridBagConstraints13.gridy = 1;
            gridBagConstraints13.insets = new Insets(2, 3, 2, 20);
            
            // The Kanton check box sits at column 1 of row 2, with no insets.
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.gridy = 2;
            gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
            
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.insets = new Insets(2, 10, 2, 5);
            
            // The Kanton amount field is placed in column 5 and shares spare width through
            // weightx.
            gridBagConstraints6.weightx = 1.0D;
            gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints6.gridx = 5;
            gridBagConstraints6.gridy = 2;
            gridBagConstraints6.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            // Disabling a Swing container does not disable the components added to it, so each
            // field keeps its own enabled state.
            costPanel.setEnabled(false);
           
            gridBagConstraints3.gridx = 4;
            gridBagConstraints3.gridy = 2;
            gridBagConstraints3.insets = new Insets(2, 0, 2, 5);
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            // The Kanton rate field in column 3 also takes spare width.
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridx = 3;
            gridBagConstraints2.gridy = 2;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints29.gridx = 7;
            gridBagConstraints29.gridy = 1;
            gridBagConstraints29.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints29.anchor = GridBagConstraints.WEST;
 
            // The Bund check box sits at column 1 of row 3, under the Kanton box.
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            gridBagConstraints9.gridx = 1;
            gridBagConstraints9.gridy = 3;
  
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridx = 2;
            gridBagConstraints8.gridy = 3;
            gridBagConstraints8.insets = new Insets(2, 10, 2, 5);
            // The Bund amount field is placed in column 5 with horizontal fill, matching the
            // Kanton amount field.
            gridBagConstraints17.gridx = 5;
            gridBagConstraints17.gridy = 3;
            gridBagConstraints17.weightx = 1.0D;
            gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints17.anchor = GridBagConstraints.WEST;
            gridBagConstraints17.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints18.gridx = 4;
            gridBagConstraints18.gridy = 3;
            gridBagConstraints18.anchor = GridBagConstraints.WEST;
            gridBagConstraints18.insets = new Insets(2, 0, 2, 5);
            gridBagConstraints21.gridx = 3;
            gridBagConstraints21.gridy = 3;
            gridBagConstraints21.weightx = 1.0D;
            gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints21.anchor = GridBagConstraints.WEST;
            gridBagConstraints21.insets = new Insets(2, 0, 2, 20);

            gridBagConstraints10.gridx = 1;
            gridBagConstraints10.gridy = 3;
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints12.gridx = 7;
            gridBagConstraints12.gridy = 4;
            gridBagConstraints12.anchor = GridBagConstraints.EAST;
            gridBagConstraints12.fill = GridBagConstraints.BOTH;

            gridBagConstraints19.anchor = GridBagConstraints.WEST;
            gridBagConstraints19.gridx = 2;
            gridBagConstraints19.gridy = 5;
            gridBagConstraints19.gridwidth = 6;
            gridBagConstraints19.fill = GridBagConstraints.BOTH;
    
            // Components are added in reading order; each one uses the constraints configured
            // above.
            costPanel.add(baurechtszinsLabel, gridBagConstraints4);
            costPanel.add(getBaurechtszinsField(), gridBagConstraints7);
            
            costPanel.add(unterhaltskostenLabel, gridBagConstraints15);
            costPanel.add(pauschalLabel, gridBagConstraints13);
            costPanel.add(getKantonCheckBox(), gridBagConstraints5);
            costPanel.add(kantonInFrLabel, gridBagConstraints1);
            costPanel.add(getKantonPauschalField(), gridBagConstraints6);
            costPanel.add(kantonInProzLabel, gridBagConstraints3);
            costPanel.add(getKantonProzField(), gridBagConstraints2);
            
            costPanel.add(getBundCheckBox(), gridBagConstraints9);
            costPanel.add(bundInProzLabel, gridBagConstraints8);
            costPanel.add(getBundPauschalField(), gridBagConstraints17);
            costPanel.add(bundInFrLabel, gridBagConstraints18);
            costPanel.add(getBundProzField(), gridBagConstraints21); 

            // The effective-cost button spans rows 2 and 3 in column 7, between the effective
            // column and the energy column.
            gridBagConstraints41.gridx = 7;
            gridBagConstraints41.gridy = 2;
            gridBagConstraints41.gridheight = 2;
            gridBagConstraints41.insets = new Insets(0, 0, 0, 10);
      
            // getErfButton creates the button and its listener on first use.
            costPanel.add(getErfButton(), gridBagConstraints41);
            
            // Column 6 holds the effective heading and the two effective fields in rows 2 and 3.
            gridBagConstraints44.gridx = 6;
            gridBagConstraints44.gridy = 1;
            gridBagConstraints44.insets = new Insets(2, 5, 2, 10);
            gridBagConstraints43.gridx = 6;
            gridBagConstraints43.gridy = 2;
            gridBagConstraints43.weightx = 1.0D;
            gridBagConstraints43.anchor = GridBagConstraints.WEST;
            gridBagConstraints43.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints43.fill = GridBagConstraints.HORIZONTAL;
            
            
            gridBagConstraints42.gridx = 6;
            gridBagConstraints42.gridy = 3;
            gridBagConstraints42.weightx = 1.0D;
            gridBagConstraints42.anchor = GridBagConstraints.WEST;
            gridBagConstraints42.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
            
            costPanel.add(effektivLabel, gridBagConstraints44);
            costPanel.add(getKantonTnaField(), gridBagConstraints43);
            costPanel.add(getBundTnaField(), gridBagConstraints42); 

            // Column 8 holds the energy-saving heading and fields, in the same rows as the
            // effective column.
            gridBagConstraints53.gridx = 8;
            gridBagConstraints53.gridy = 1;
            gridBagConstraints53.insets = new Insets(2, 5, 2, 10);
            gridBagConstraints52.gridx = 8;
            gridBagConstraints52.gridy = 2;
            gridBagConstraints52.weightx = 1.0D;
            gridBagConstraints52.anchor = GridBagConstraints.WEST;
            gridBagConstraints52.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
            
            gridBagConstraints51.gridx = 8;
            gridBagConstraints51.gridy = 3;
            gridBagConstraints51.weightx = 1.0D;
            gridBagConstraints51.anchor = GridBagConstraints.WEST;
            gridBagConstraints51.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
            
            // The info text starts at column 1 of row 4 and spans eight columns, so it runs under
            // both field columns.
            gridBagConstraints50.gridx = 1;
            gridBagConstraints50.gridy = 4;
            gridBagConstraints50.weightx = 1.0D;
            gridBagConstraints50.gridwidth = 8;
            gridBagConstraints50.anchor = GridBagConstraints.WEST;
            gridBagConstraints50.insets = new Insets(2, 0, 2, 20);
            gridBagConstraints50.fill = GridBagConstraints.HORIZONTAL;
            
            
            costPanel.add(energieVorjahrLabel, gridBagConstraints53);
            costPanel.add(getKantonEnergieField(), gridBagConstraints52);
            costPanel.add(getBundEnergieField(), gridBagConstraints51);
            costPanel.add(energieInfoLabel, gridBagConstraints50);

        }
        return costPanel;
    }

    /**
     * This method initializes baurechtszinsField.
     * 
     * @return a reference to baurechtszinsField
     */
    private NumberField getBaurechtszinsField() {
        // Every NumberField in this panel is given the same "#,##0" pattern.
        if (baurechtszinsField == null) {
            baurechtszinsField = new NumberField();
            baurechtszinsField.setPattern("#,##0");
        }
        return baurechtszinsField;
    }

    /**
     * This method initializes kantonCheckBox.
     * 
     * @return a reference to kantonCheckBox
     */
    private CheckBox getKantonCheckBox() {
        if (kantonCheckBox == null) {
            kantonCheckBox = new CheckBox("_LblKanton");
            kantonCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    
                    // Unchecking the Kanton box when last year's flat flag is nonzero asks for
                    // confirmation first.
                    if (getTable().getCell("LA1_ColBPauschalLetzesJahr").getDoubleValue() 
                            != 0 && !getKantonCheckBox().isSelected()) { 
                       
                        if (MessageUtil.showConfirm(host,
                                "_ProgramName",
                                "WechselPauschZuEffekivVorjahr" , 
                                JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION) != 0) {
                            // Any answer other than yes returns before recalculating; the box
                            // stays unchecked, because the click has already toggled it.
                            return;
                        }

                    } 

                    // Recalculation rewrites the Kanton figures and may prompt about cost rows or
                    // energy amounts.
                    recalculateKanton();
                }
            });
        }
        return kantonCheckBox;
    }

    /**
     * This method initializes kantonPauschalField.
     * 
     * @return a reference to kantonPauschalField
     */
    private NumberField getKantonPauschalField() {
        // The flat-rate fields are non-editable; their values come only from the recalculations or
        // from loadFromTable.
        if (kantonPauschalField == null) {
            kantonPauschalField = new NumberField();
            kantonPauschalField.setPattern("#,##0");
            kantonPauschalField.setEditable(false);
        }
        return kantonPauschalField;
    }

    /**
     * This method initializes kantonProzField.
     * 
     * @return a reference to kantonProzField
     */
    private NumberField getKantonProzField() {
        if (kantonProzField == null) {
            kantonProzField = new NumberField();
            kantonProzField.setPattern("#,##0");
            kantonProzField.setEditable(false);
        }
        return kantonProzField;
    }

    /**
     * This method initializes bundCheckBox.
     * 
     * @return a reference to bundCheckBox
     */
    private CheckBox getBundCheckBox() {
        if (bundCheckBox == null) {
            bundCheckBox = new CheckBox("_LblBund");
            bundCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Unlike the Kanton box, the Bund box recalculates without any prior-year
                    // confirmation.
                    recalculateBund();
                }
            });
            
        }
        return bundCheckBox;
    }

    /**
     * This method initializes bundPauschalField.
     * 
     * @return a reference to bundPauschalField
     */
    private NumberField getBundPauschalField() {
        if (bundPauschalField == null) {
            bundPauschalField = new NumberField();
            bundPauschalField.setPattern("#,##0");
            bundPauschalField.setEditable(false);
        }
        return bundPauschalField;
    }

    /**
     * This method initializes bundProzField.
     * 
     * @return a reference to bundProzField
     */
    private NumberField getBundProzField() {
        if (bundProzField == null) {
            bundProzField = new NumberField();
            bundProzField.setPattern("#,##0");
            bundProzField.setEditable(false);
        }
        return bundProzField;
    }

    /**
     * This method initializes erfButton.
     * 
     * @return a reference to erfButton
     */
    private Button getErfButton() {
        if (erfButton == null) {
            // The button text and tooltip are message keys, a short one for the label and a long
            // one for the tooltip.
            erfButton = new Button("_pbErfEffLiegenschaftenunterhaltKurz");
            erfButton.setToolTipText("_pbErfEffLiegenschaftenunterhalt");
            erfButton.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Controls are reloaded from the row only when linkRecord returns true.
                    if (getHost().linkRecord("PU_TblUnterhaltskosten", 
                        "_PU_UnterhaltskostenTitle")) {
                        loadFromTable();
                    }
                    
                    // Force Kanton
                    if (getTable().
                            getCell("LA1_ColTNAEffektivKTPU").getDoubleValue() != 0) {
                        kantonCheckBox.setSelected(false);  
                        kantonPauschalField.setEnabled(false);
                        kantonProzField.setEnabled(false);             
                    }
                    // Force Bund
                    if (getTable().
                            getCell("LA1_ColTNAEffektivBundPU").getDoubleValue() != 0) {
                        // For Bund only the box is cleared here; the enabled state of the Bund
                        // fields comes from loadFromTable.
                        bundCheckBox.setSelected(false);  
                       
                    }
                }
            });
        }
        return erfButton;
    }
    
    /**
     * Returns a reference to the parent <code>PropertyEntryDialog</code>.
     * 
     * @return a reference to the parent <code>PropertyEntryDialog</code>
     */
    private PropertyEntryDialog getHost() {
        return host;
    }
    
    /**
     * Returns the current data row of the host dialog.
     * 
     * @return <code>Item</code> instance containing the data
     */
    private Item getTable() {
        // Each call asks the host again, so every method works on whichever row the host currently
        // holds.
        return getHost().getCurrentRow();
    }
    
    /**
     * This method initializes kantonTnaField.
	 * 
	 * @return a reference to kantonTnaField
	 */
    private NumberField getKantonTnaField() {
        // The effective fields are read-only; their values come only from the row or from
        // resetCosts.
        if (kantonTnaField == null) {
            kantonTnaField = new NumberField();
            kantonTnaField.setPattern("#,##0");
            kantonTnaField.setEditable(false);
        }
        return kantonTnaField;
    }

    /**
     * This method initializes bundTnaField.
	 * 
	 * @return a reference to bundTnaField
	 */
    private NumberField getBundTnaField() {
        if (bundTnaField == null) {
            bundTnaField = new NumberField();
            bundTnaField.setPattern("#,##0");
            bundTnaField.setEditable(false);
            
        }
        return bundTnaField;
    }
    
    /**
     * This method initializes kantonEnergieField.
	 * 
	 * @return a reference to kantonEnergieField
	 */
    private NumberField getKantonEnergieField() {
        // The energy field starts non-editable and is opened for input by loadFromTable.
        if (kantonEnergieField == null) {
            kantonEnergieField = new NumberField();
            kantonEnergieField.setPattern("#,##0");
            kantonEnergieField.setEditable(false);
        }
        return kantonEnergieField;
    }

    /**
     * This method initializes bundEnergieField.
	 * 
	 * @return a reference to bundEnergieField
	 */
    private NumberField getBundEnergieField() {
        if (bundEnergieField == null) {
            bundEnergieField = new NumberField();
            bundEnergieField.setPattern("#,##0");
            bundEnergieField.setEditable(false);
            
        }
        return bundEnergieField;
    }
    /**
     * Shows an info message under the given title key and then moves focus to the component; it
     * returns true on every call, which callers record as "message shown".
     */
    private boolean showMessageAndFocus(final JComponent component, final String msg, 
        final String title) {
    
        MessageUtil.showMessage(host, "_Liegenschaften", title, new String[] { msg });
        
        // invokeLater defers the focus request until the events already queued have been
        // processed, after this method returns.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    component.requestFocus();
                }
            }
        );
        return true;
    }
}
