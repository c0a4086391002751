/*
 * Shows and edits the income figures of the dialog's current property row: rental and own use for
 * business and residential rooms, other income for canton and federal, and two read-only
 * holiday-apartment totals. All model access goes through the controller's current row. loadFields
 * and loadHolidayFields copy model values into the number fields, saveFields writes them back, and
 * clearValues empties the fields and trims the income and holiday tables. Which fields may be
 * edited depends on whether the property panel has a type set and on whether the income table
 * already holds entered rows (hasAnyIncome). The detail and form buttons open linked tables
 * through the controller, then reload and recalculate.
 */
package ch.talterio.jastine.pub.gr.nat.property;

import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.dialogs.NumberField;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.model.AttachmentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Inherits parseNumber and parseDoubleObject, which turn field text into numbers; empty or
 * unparsable text gives 0.
 */
public class PropertyIncomePanel extends BasePropertyPanel {
	private BasePanel topPanel = null;

	private BasePanel rentalPanel = null;

	private BasePanel holidayPanel = null;

	private TextLabel businessLabel = null;

	private TextLabel cantonLabel = null;

	private TextLabel federalLabel = null;

	private NumberField rentalField = null;

	private TextLabel residentialLabel = null;

	private NumberField residentialField = null;

	private TextButton detailButton = null;

	private TextLabel otherIncomeLabel = null;

	private NumberField holidayOwnUseField = null;

	private TextLabel holidayOwnUseLabel = null;

	private TextButton formButton = null;

	private NumberField otherIncomeField = null;

	private NumberField federalOtherIncomeField = null;

	/**
	 * The owning dialog. It supplies the current row used by every model read and write, the
	 * property panel whose type decides editability and the button state, and the value panel that
	 * is recalculated after linked edits.
	 */
	private PropertyEntryDialog controller = null;

	private TextLabel holidayTotalLabel = null;

	private NumberField holidayIncomeField = null;

	/**
	 * Becomes true the first time the federal field's verifier runs, that is, when focus leaves
	 * that field or stopEditing verifies it. From then on, canton other income is no longer copied
	 * into the federal field. This class never resets it.
	 */
	private boolean federalOtherEdited = false;

	public PropertyIncomePanel(PropertyEntryDialog dialog) {
		controller = dialog;
		initLayout();
		addChangeListeners();
	}

	/**
	 * Fügt die Panels und Listener hinzu.
	 *
	 */
	private void initLayout() {
		// The field getters create each number field on first use, so the listeners can be
		// attached here before buildMainPanel places the fields.
		addChangeListeners();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(null, Localization.getInstance().getText("_LblErtraege"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));

		add(buildMainPanel(), BorderLayout.CENTER);
	}

	/**
	 * Registriert einen Listener, der den Status des Buttons aktualisiert.
	 *
	 */
	private void addChangeListeners() {
		// One shared listener: typing in any of these four fields re-runs updateButtonEnabled. The
		// holiday fields are read-only and get no listener.
		DocumentChangeListener listener = new DocumentChangeListener(this);
		getRentalField().getDocument().addDocumentListener(listener);
		getResidentialField().getDocument().addDocumentListener(listener);
		getOtherIncomeField().getDocument().addDocumentListener(listener);
		getFederalOtherIncomeField().getDocument().addDocumentListener(listener);
	}

	/**
	 * Aktualisiert Eingabefelder und Button.
	 *
	 */
	public void refresh(boolean keepValues) {
		// Editability is set before the button state. When keepValues is false the fields are then
		// emptied, but canton and federal other income survive because clearValues receives false.
		updateEditableState();
		updateButtonEnabled();

		if (!keepValues) {
			clearValues(false);
		}
	}

	/**
	 * Legt fest, ob die Felder die den Mietertrag und den Eigengebrauch für
	 * Geschäftsräume oder Wohnräume sind editierbar sind.
	 *
	 * @param editable Legt fest ob die Felder editiert werden dürfen.
	 */
	private void setRentalEditable(boolean editable) {
		getRentalField().setEditable(editable);
		getResidentialField().setEditable(editable);
	}

	/**
	 * Legt fest, ob die Felder die die übrigen Erträge Kanton oder Bund sind
	 * editierbar sind.
	 *
	 * @param editable Legt fest ob die Felder editiert werden dürfen.
	 */
	private void setOtherEditable(boolean editable) {
		getOtherIncomeField().setEditable(editable);
		getFederalOtherIncomeField().setEditable(editable);
	}

	/**
	 * Löscht die Inhalte der Felder
	 *
	 * @param clearOther Bestimmt ob die übrige Felder gelöscht werden solle
	 */
	public void clearValues(boolean clearOther) {
		getRentalField().setValue(null);
		getResidentialField().setValue(null);
		getHolidayOwnUseField().setValue(null);
		getHolidayIncomeField().setValue(null);

		// Tabelle der Liegenschaftenerträge
		Table lsTable = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");
		Object o = null;
		Item item;
		// Removing a row shifts later rows down, so i steps back to visit the row that moved into
		// its place.
		for (int i = 0; i < lsTable.getRowCount(); i++) {
			// A row is kept only when its other income is non-zero, and then only its rental and
			// own-use columns are reset. Example: rows with other income 0, 500 and 0 leave a
			// single row that still holds the 500.
			item = lsTable.getRowAt(i);

			// Wenn übrige Erträge vorhanden sind, nur Vermietung und Eigennutzung löschen
			if (item.getElement("PJ_ColNAUebrige").getDoubleValue() != 0) {
				((ModelField) item.getElement("PJ_ColNAVermietung")).reset();
				((ModelField) item.getElement("PJ_ColNAEigennutzung")).reset();
			} else {
				// ansonsten Zeile komplett löschen
				lsTable.removeRow(lsTable.indexOfRow(item));
				i--;
			}
		}

		// Tabelle der Ferienwohnungen
		Table holidayTable = (Table) getIncomeTable().getElement("LB1_TblFerienwohnung");
		// Rows are removed from the end, so the shifting of later rows does not skip any row.
		for (int i = holidayTable.getRowCount() - 1; i >= 0; i--) {
			// Every row is removed, so the holiday table is always empty afterwards.
			holidayTable.removeRow(holidayTable.indexOfRow(holidayTable.getRowAt(i)));
		}

		// Übrige Erträge löschen
		if (clearOther) {
			// With clearOther false these two fields keep their text, even though the income table
			// rows may have been trimmed above.
			getOtherIncomeField().setValue(null);
			getFederalOtherIncomeField().setValue(null);
		}
	}

	/*
	 * Prüft, ob in der Ertragstabelle eine Bezeichnung oder eine weitere Zeile erfasst ist
	 */
	private boolean hasAnyIncome() {
		// bNA marks a row with a description and bLeer marks a row after the first that holds any
		// value; either makes the result true. An empty table gives false.
		boolean bNA = false;
		boolean bLeer = false;

		Table lsTable = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");

		Item item;
		for (int i = 0; i < lsTable.getRowCount(); i++) {
			item = lsTable.getRowAt(i);
			if (((ModelField) item.getElement("PJ_ColCABezeichnung")).hasValue()) {
				bNA = true;
				break;
			}

			// Values in row 0 alone do not count, because row 0 is the row saveFields fills from
			// the panel's own fields. A description in row 0 still counts through the check above.
			if (i > 0 && item.hasValue()) {
				bLeer = true;
				break;
			}
		}

		if (bNA || bLeer) {
			return true;
		}

		return false;
	}

	/**
	 * Lade Informationen.
	 *
	 */
	public void loadFields() {
		// When income rows were entered, the fields show the current row's totals and become
		// read-only. Otherwise they show row 0 of the income table and stay editable as far as the
		// type allows.
		if (hasAnyIncome()) {
			double value;
			double dKantonRent;
			double dBundRent;

			// Kanton: Vermietung
			dKantonRent = getIncomeTable().getElement("LA1_ColTNAVermietungPJ").getDoubleValue();

			// The int cast cuts values to whole numbers: 1234.7 shows as 1234, and a result of 0
			// empties the field.
			value = (int) dKantonRent;
			if (value == 0) {
				getRentalField().setNumber(null);
			} else {
				getRentalField().setNumber(new Double(value));
			}

			// Kanton: Eigennutzung
			value = getIncomeTable().getElement("LA1_ColTNAEigennutzungPJ").getDoubleValue();

			value = (int) value;
			if (value == 0) {
				getResidentialField().setNumber(null);
			} else {
				getResidentialField().setNumber(new Double(value));
			}

			double dKantonOthers;

			// Kanton: Übrige
			dKantonOthers = getIncomeTable().getElement("LA1_ColTNAUebrigePJ").getDoubleValue();

			// hasValue separates a stored 0 from no entry: a stored 0 shows as 0, while no entry
			// leaves the field empty.
			boolean genOthe = ((ModelField) (getIncomeTable().getElement("LA1_ColTNAUebrigePJ"))).hasValue();

			value = (int) dKantonOthers;
			if (value == 0) {
				if (genOthe) {
					getOtherIncomeField().setNumber(0);
				} else {
					getOtherIncomeField().setNumber(null);
				}
			} else {
				getOtherIncomeField().setNumber(new Double(value));
			}

			// Bund: Übrige
			dBundRent = getIncomeTable().getElement("LA1_ColTNAUebrigePJ_Bund").getDoubleValue();

			genOthe = ((ModelField) (getIncomeTable().getElement("LA1_ColTNAUebrigePJ_Bund"))).hasValue();

			value = (int) dBundRent;
			if (value == 0) {
				if (genOthe) {
					getFederalOtherIncomeField().setNumber(0);
				} else {
					getFederalOtherIncomeField().setNumber(null);
				}
			} else {
				getFederalOtherIncomeField().setNumber(new Double(value));
			}

			if (getController().getPropertyPanel().isArtUnset()) {
				setRentalEditable(false);
				setOtherEditable(false);
			} else {
				setRentalEditable(false);
				setOtherEditable(false);
			}
		} else {
			// Tabelle der Liegenschaftenerträge
			Table lsTable = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");

			double value;

			// This branch reads row 0 directly, so the income table must hold at least one row.
			// Unlike the totals above, these values are shown without the int cast.
			value = ((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAVermietung")).getDoubleValue();

			getRentalField().setNumber(
					((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAVermietung")).getDoubleValue());

			value = ((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAEigennutzung")).getDoubleValue();

			getResidentialField().setNumber(
					((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAEigennutzung")).getDoubleValue());

			value = ((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrige")).getDoubleValue();

			getOtherIncomeField().setNumber(
					((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrige")).getDoubleValue());

			value = ((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrigeBund"))
					.getDoubleValue();

			getFederalOtherIncomeField().setNumber(
					((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrigeBund"))
							.getDoubleValue());

			// Without a type, rental and own use stay read-only, while other income can still be
			// typed.
			if (getController().getPropertyPanel().isArtUnset()) {
				setRentalEditable(false);
				setOtherEditable(true);
			} else {
				setRentalEditable(true);
				setOtherEditable(true);
			}
		}
	}

	public void loadHolidayFields() {
		// loadFields runs first, so the income fields and their editability are refreshed together
		// with the two read-only holiday totals. The button state is updated last.
		loadFields();

		getHolidayIncomeField().setNumber(
				new Double(getIncomeTable().getElement("LA1_ColTNANettoFerienLB")
						.getDoubleValue()));

		getHolidayOwnUseField().setNumber(
				new Double(getIncomeTable().getElement(
						"LA1_ColTNAEigennutzFerienLB").getDoubleValue()));

		updateButtonEnabled();
	}

	/**
	 * Speichere Inhalte der TextFelder
	 *
	 */
	public void saveFields() {
		// Tabelle der Liegenschaftenerträge
		Table lsTable = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");

		// Kanton: Vermietung
		// Wert direkt in die Tabelle eintragen
		if (getRentalField().isEditable()) {
			((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAVermietung")).setValue(
					getRentalField().getText(), false);
		}
		// Wert in die Spalten der aktuellen Zeile übernehmen.
		((ModelField) getIncomeTable().getElement("LA1_ColNAVermietung")).setValue(
				parseDoubleObject(getRentalField().getText()), false);
		((ModelField) getIncomeTable().getElement("LA1_ColNAVermietungBund")).setValue(
				parseDoubleObject(getRentalField().getText()), false);

		// Kanton: Eigennutzung
		// Wert direkt in die Tabelle eintragen
		if (getResidentialField().isEditable()) {
			((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAEigennutzung")).setValue(
					getResidentialField().getText(), false);
		}
		// Wert in die Spalte der aktuellen Zeile übernehmen.
		((ModelField) getIncomeTable().getElement("LA1_ColNAEigennutzung")).setValue(
				parseDoubleObject(getResidentialField().getText()), false);

		// Kanton: Übrige
		// Wert direkt in die Tabelle eintragen
		if (getOtherIncomeField().isEditable()) {
			((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrige")).setValue(
					getOtherIncomeField().getText(), false);
		}
		// Wert in die Spalte der aktuellen Zeile übernehmen.
		((ModelField) getIncomeTable().getElement("LA1_ColNAUebrige")).setValue(
				parseDoubleObject(getOtherIncomeField().getText()), false);

		// Bund: Übrige
		// Wert direkt in die Tabelle eintragen
		if (getFederalOtherIncomeField().isEditable()) {
			((ModelField) lsTable.getRowAt(0).getElement("PJ_ColNAUebrigeBund")).setValue(
					getFederalOtherIncomeField().getText(), false);
		}
		// Wert in die Spalte der aktuellen Zeile übernehmen.
		((ModelField) getIncomeTable().getElement("LA1_ColNAUebrigeBund")).setValue(
				parseDoubleObject(getFederalOtherIncomeField().getText()), false);

		// Kanton: Übrige - Wert aus dem Dialog
		((ModelField) getIncomeTable().getElement("LA1_ColNAUebrige_Dialog")).setValue(
				parseDoubleObject(getOtherIncomeField().getText()), false);

		// Bund: Übrige - Wert aus dem Dialog
		((ModelField) getIncomeTable().getElement("LA1_ColNAUebrigeBund_Dialog")).setValue(
				parseDoubleObject(getFederalOtherIncomeField().getText()),
				false);

		// Bund: Eigennutzung (bei Kanton GR 80% des Eigennutzungswerts)
		double eigNutzung = parseNumber(getResidentialField().getText());
		// Earlier steps wrote the raw field text into row 0 of the income table only for editable
		// fields, while the current row's columns always get the parsed number. parseNumber yields
		// 0 for empty or unparsable text, so an empty field stores 0.
		double eigNutzFerien = parseNumber(getHolidayOwnUseField().getText());

		// The canton code comes from the code-table entry at the property panel's selected canton
		// index. Only the code GR reduces both own-use values.
		if (((AttachmentType) AppContext.getInstance()
				.getCodeTables().getTable("Kanton")
				.get(getController().getPropertyPanel().getKantonCombo()
						.getSelectedTypeIndex())).getCode().equals("GR")) {
			// Example: own use 10,000 and holiday own use 2,500 become 8,000 and 2,000. Any other
			// canton keeps the values unchanged.
			eigNutzung = eigNutzung * 0.8;
			eigNutzFerien = eigNutzFerien * 0.8;
		}

		((ModelField) getIncomeTable().getElement("LA1_ColNAEigennutzungBundReduziert")).setValue(new Double(eigNutzung),
				false);
		((ModelField) getIncomeTable().getElement("LA1_ColNAEigennutzFerienLBReduziert"))
				.setValue(new Double(eigNutzFerien), false);

	}

	// Setzt die Editierbarkeit der Felder und prüft, ob die Ertragstabelle Werte enthält
	public boolean updateEditableState() {
		// Becomes true when any child of any income row holds a String, or a Double other than 0.
		// The inner break only ends the scan of the current row; later rows are still visited.
		boolean bEnabled = false;

		// Tabelle der Liegenschaftenerträge
		Table lsTable = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");

		Item item;
		Object o;
		for (int i = 0; i < lsTable.getRowCount(); i++) {
			item = lsTable.getRowAt(i);

			for (ModelNode entry : (Collection<ModelNode>) item.getChildren().values()) {
				o = entry.getObjectValue();

				// Eintrag ist ein String?
				if (o instanceof String) {
					// Eintrag ist NULL
					if (o == null) {
						continue;
					}
				// sonst zählen nur Double-Werte ungleich 0
				} else if (!(o instanceof Double) || ((Double) o).doubleValue() == 0.0) {
					// Null values, non-Double objects and Doubles equal to 0 are skipped without
					// setting the flag.
					continue;
				}

				bEnabled = true;
				break;
			}
		}

		// Any entered income (hasAnyIncome) locks all four fields. Without it, other income is
		// editable, while rental and own use are editable only when a type is set.
		if (getController().getPropertyPanel().isArtUnset()) {
			if (hasAnyIncome()) {
				setRentalEditable(false);
				setOtherEditable(false);
			} else {
				setRentalEditable(false);
				setOtherEditable(true);
			}
		} else {
			if (hasAnyIncome()) {
				setRentalEditable(false);
				setOtherEditable(false);
			} else {
				setRentalEditable(true);
				setOtherEditable(true);
			}
		}

		// Tabelle der Liegenschaftenerträge
		Table lsTable2 = (Table) getIncomeTable().getElement("PJ_TblLSErtraege");

		Item item2;
		for (int i = 0; i < lsTable2.getRowCount(); i++) {
			item2 = lsTable2.getRowAt(i);
			// update is called on every row of the income table after editability is set and
			// before the result is returned.
			item2.update();
		}

		return bEnabled;
	}

	public void updateButtonEnabled() {
		// Building the button on demand lets this run even before buildHolidayPanel has created
		// it. buildHolidayPanel then reuses the same instance.
		if (formButton == null) {
			buildFormButton();
		}

		// The button is enabled only while the property panel has a type set; the field contents
		// play no part.
		formButton.setEnabled(!getController().getPropertyPanel().isArtUnset());
	}

	/**
	 * Ends an entry in progress: the check of the focused field (its InputVerifier) runs as on leaving
	 * it, so the canton's other income reaches the federal field before the dialog reads them.
	 */
	public void stopEditing() {
		java.awt.Component focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Only a focused component inside this panel that carries a verifier is checked. With
		// focus elsewhere there is nothing to do.
		if (focused instanceof JComponent && SwingUtilities.isDescendingFrom(focused, this)
				&& ((JComponent) focused).getInputVerifier() != null) {
			((JComponent) focused).getInputVerifier().verify((JComponent) focused);
		}
	}

	public boolean acceptsInput() {
		return true;
	}

	/**
	 * Only rental, residential and canton other income are summed; federal other income is left
	 * out. Empty fields count as 0. The fields are read directly, and the constructor has already
	 * created them.
	 */
	public boolean validateTotal() {
		double rental = 0;
		double residential = 0;
		double other = 0;

		// The value is converted through its toString text and Double.parseDouble.
		if (rentalField.getValue() != null) {
			rental = Double.parseDouble(rentalField.getValue().toString());
		}

		if (residentialField.getValue() != null) {
			residential = Double.parseDouble(residentialField.getValue()
					.toString());
		}

		if (otherIncomeField.getValue() != null) {
			other = Double
					.parseDouble(otherIncomeField.getValue().toString());
		}

		// Example: 100,000 + 30,000 + 20,000 = 150,000, which exceeds 145,000, so the warning
		// shows the limit formatted with the default locale's grouping.
		if (rental + other + residential > 145000.00) {
			DecimalFormat format = new DecimalFormat("#,##0");
			// showWarning returns true, so the method returns true in both branches. The warning
			// informs the user and moves focus to the rental field.
			return showWarning(getRentalField(), format.format(145000.00), Localization
					.getInstance().getText("_MietertragInfoText"));
		}
		return true;
	}

	private BasePanel buildMainPanel() {
		// The whole layout is built once; later calls return the same panel.
		if (topPanel == null) {
			// Hinzufügen der beiden Erträgepanels (Miet- bzw. Ferienwohnungsertrag)
			GridBagConstraints rentalPanelConstraints = new GridBagConstraints();
			topPanel = new BasePanel();
			topPanel.setLayout(new GridBagLayout());

			// The rental panel sits in column 0 with no weight. The holiday panel in column 1
			// takes all extra space through weightx and weighty of 1.
			rentalPanelConstraints.gridx = 0;
			rentalPanelConstraints.gridy = 0;
			rentalPanelConstraints.fill = GridBagConstraints.BOTH;
			rentalPanelConstraints.anchor = GridBagConstraints.WEST;
			rentalPanelConstraints.insets = new Insets(5, 0, 0, 0);

			GridBagConstraints holidayPanelConstraints = new GridBagConstraints();
			topPanel = new BasePanel();
			topPanel.setLayout(new GridBagLayout());

			holidayPanelConstraints.gridx = 1;
			holidayPanelConstraints.gridy = 0;
			holidayPanelConstraints.fill = GridBagConstraints.BOTH;
			holidayPanelConstraints.anchor = GridBagConstraints.WEST;
			holidayPanelConstraints.weightx = 1;
			holidayPanelConstraints.weighty = 1;
			holidayPanelConstraints.insets = new Insets(5, 10, 0, 0);

			topPanel.add(buildRentalPanel(), rentalPanelConstraints);
			topPanel.add(buildHolidayPanel(), holidayPanelConstraints);
		}

		return topPanel;
	}

	private BasePanel buildRentalPanel() {
		if (rentalPanel == null) {
			rentalPanel = new BasePanel();
			rentalPanel.setLayout(new GridBagLayout());
			// A one-pixel light gray line on the right edge separates the rental part from the
			// holiday part.
			rentalPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1,
					Color.LIGHT_GRAY));

			// Geschäftsräume
			GridBagConstraints businessLabelConstraints = new GridBagConstraints();
			businessLabelConstraints.gridx = 1;
			businessLabelConstraints.gridy = 1;
			businessLabelConstraints.anchor = GridBagConstraints.WEST;
			businessLabelConstraints.insets = new Insets(2, 2, 2, 2);

			businessLabel = new TextLabel(
					"_LblVermietungEigennutzungGeschaeftsraeume");
			rentalPanel.add(businessLabel, businessLabelConstraints);

			// Hinzufügen des NummerFeldes für den Mietertrag
			GridBagConstraints rentalFieldConstraints = new GridBagConstraints();
			rentalFieldConstraints.gridx = 2;
			rentalFieldConstraints.gridy = 1;
			rentalFieldConstraints.anchor = GridBagConstraints.WEST;
			rentalFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			rentalFieldConstraints.insets = new Insets(0, 10, 2, 10);

			rentalPanel.add(getRentalField(), rentalFieldConstraints);

			// Wohnräume
			GridBagConstraints residentialLabelConstraints = new GridBagConstraints();
			residentialLabelConstraints.gridx = 1;
			residentialLabelConstraints.gridy = 2;
			residentialLabelConstraints.anchor = GridBagConstraints.WEST;
			residentialLabelConstraints.insets = new Insets(2, 2, 2, 2);

			residentialLabel = new TextLabel(
					"_LblEigenutzungWohnraeumeWohnrecht");
			rentalPanel.add(residentialLabel, residentialLabelConstraints);

			GridBagConstraints residentialFieldConstraints = new GridBagConstraints();
			residentialFieldConstraints.gridx = 2;
			residentialFieldConstraints.gridy = 2;
			residentialFieldConstraints.anchor = GridBagConstraints.WEST;
			residentialFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			residentialFieldConstraints.insets = new Insets(0, 10, 2, 10);

			rentalPanel.add(getResidentialField(), residentialFieldConstraints);

			// Übrige Erträge (Kanton)
			GridBagConstraints otherIncomeLabelConstraints = new GridBagConstraints();
			otherIncomeLabelConstraints.gridx = 1;
			otherIncomeLabelConstraints.gridy = 3;
			otherIncomeLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			// gridwidth 2 lets the heading span the label column and the field column.
			otherIncomeLabelConstraints.gridwidth = 2;
			otherIncomeLabelConstraints.anchor = GridBagConstraints.WEST;
			otherIncomeLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			otherIncomeLabelConstraints.insets = new Insets(5, 2, 2, 2);

			otherIncomeLabel = new TextLabel("_LblUebrigeErtraege");
			rentalPanel.add(otherIncomeLabel, otherIncomeLabelConstraints);

			GridBagConstraints cantonLabelConstraints = new GridBagConstraints();
			cantonLabelConstraints.gridx = 1;
			cantonLabelConstraints.gridy = 4;
			cantonLabelConstraints.anchor = GridBagConstraints.WEST;
			cantonLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			// The left inset of 15 indents the canton and federal labels under the other-income
			// heading.
			cantonLabelConstraints.insets = new Insets(2, 15, 2, 2);

			cantonLabel = new TextLabel("_LblLiegKanton");
			rentalPanel.add(cantonLabel, cantonLabelConstraints);

			GridBagConstraints otherIncomeFieldConstraints = new GridBagConstraints();
			otherIncomeFieldConstraints.gridx = 2;
			otherIncomeFieldConstraints.gridy = 4;
			otherIncomeFieldConstraints.anchor = GridBagConstraints.WEST;
			otherIncomeFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			otherIncomeFieldConstraints.insets = new Insets(0, 10, 2, 10);

			rentalPanel.add(getOtherIncomeField(), otherIncomeFieldConstraints);

			// Übrige Erträge (Bund)
			GridBagConstraints federalLabelConstraints = new GridBagConstraints();
			federalLabelConstraints.gridx = 1;
			federalLabelConstraints.gridy = 5;
			federalLabelConstraints.anchor = GridBagConstraints.WEST;
			federalLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			federalLabelConstraints.insets = new Insets(2, 15, 2, 2);

			federalLabel = new TextLabel("_LblLiegBund");
			rentalPanel.add(federalLabel, federalLabelConstraints);

			GridBagConstraints federalOtherFieldConstraints = new GridBagConstraints();
			federalOtherFieldConstraints.gridx = 2;
			federalOtherFieldConstraints.gridy = 5;
			federalOtherFieldConstraints.anchor = GridBagConstraints.WEST;
			federalOtherFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			federalOtherFieldConstraints.insets = new Insets(0, 10, 2, 10);

			rentalPanel.add(getFederalOtherIncomeField(),
					federalOtherFieldConstraints);

			// Einfügen der Details
			GridBagConstraints detailButtonConstraints = new GridBagConstraints();
			detailButtonConstraints.gridx = 1;
			detailButtonConstraints.gridy = 6;
			detailButtonConstraints.anchor = GridBagConstraints.CENTER;
			detailButtonConstraints.gridwidth = 2;
			detailButtonConstraints.insets = new Insets(5, 2, 2, 2);

			// The detail button spans both columns in the last row, centered.
			rentalPanel.add(buildDetailButton(), detailButtonConstraints);
		}

		return rentalPanel;
	}

	private BasePanel buildHolidayPanel() {
		if (holidayPanel == null) {
			holidayPanel = new BasePanel();
			holidayPanel.setLayout(new GridBagLayout());

			GridBagConstraints holidayTotalLabelConstraints = new GridBagConstraints();
			// The holiday panel uses columns 4 and 5 of its own grid. GridBagLayout gives empty
			// rows and columns no size, so these numbers only order the cells.
			holidayTotalLabelConstraints.gridx = 4;
			holidayTotalLabelConstraints.gridy = 1;
			holidayTotalLabelConstraints.insets = new Insets(2, 2, 2, 2);
			holidayTotalLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
			holidayTotalLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

			holidayTotalLabel = new TextLabel(
					"_LblTotalNettoeinkuenfteFerienwohnungen");
			holidayPanel.add(holidayTotalLabel, holidayTotalLabelConstraints);

			// Zeige die Nettoeinkünfte (Ferienwohnungen)
			GridBagConstraints holidayIncomeFieldConstraints = new GridBagConstraints();
			holidayIncomeFieldConstraints.gridx = 5;
			holidayIncomeFieldConstraints.gridy = 1;
			holidayIncomeFieldConstraints.weightx = 1;
			holidayIncomeFieldConstraints.anchor = GridBagConstraints.WEST;
			holidayIncomeFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			holidayIncomeFieldConstraints.insets = new Insets(0, 10, 2, 10);

			holidayPanel.add(getHolidayIncomeField(),
					holidayIncomeFieldConstraints);

			GridBagConstraints holidayOwnUseLabelConstraints = new GridBagConstraints();
			holidayOwnUseLabelConstraints.gridx = 4;
			holidayOwnUseLabelConstraints.gridy = 2;
			holidayOwnUseLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
			holidayOwnUseLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			holidayOwnUseLabelConstraints.insets = new Insets(2, 2, 2, 2);
			// weighty 1 on row 2 absorbs the spare height, and together with the NORTHWEST anchors
			// it keeps the labels and fields at the top.
			holidayOwnUseLabelConstraints.weighty = 1.0;

			holidayOwnUseLabel = new TextLabel(
					"_LblTotalEigennutzungFerienwohnungen");
			holidayPanel.add(holidayOwnUseLabel,
					holidayOwnUseLabelConstraints);

			// Zeige Eigennutzungswert (Ferienwohnungen)
			GridBagConstraints holidayOwnUseFieldConstraints = new GridBagConstraints();
			holidayOwnUseFieldConstraints.gridx = 5;
			holidayOwnUseFieldConstraints.gridy = 2;
			holidayOwnUseFieldConstraints.weightx = 1;
			holidayOwnUseFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			holidayOwnUseFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			holidayOwnUseFieldConstraints.insets = new Insets(0, 10, 2, 10);
			holidayOwnUseFieldConstraints.weighty = 1.0;

			holidayPanel.add(getHolidayOwnUseField(),
					holidayOwnUseFieldConstraints);

			// Button um Daten in Formular 7.1 zu editieren
			GridBagConstraints holidayFormButtonConstraints = new GridBagConstraints();
			holidayFormButtonConstraints.gridx = 4;
			holidayFormButtonConstraints.gridy = 6;
			holidayFormButtonConstraints.gridwidth = 2;
			holidayFormButtonConstraints.anchor = GridBagConstraints.CENTER;
			holidayFormButtonConstraints.insets = new Insets(2, 2, 2, 2);

			// If updateButtonEnabled has already built the button, that same instance is placed
			// here.
			holidayPanel.add(buildFormButton(), holidayFormButtonConstraints);

		}

		return holidayPanel;
	}

	public NumberField getRentalField() {
		// Created once on first call, so every caller, before or after layout, works on the same
		// field.
		if (rentalField == null) {
			rentalField = new NumberField();
			rentalField.setPattern("#,##0");
		}

		return rentalField;
	}

	public NumberField getResidentialField() {
		if (residentialField == null) {
			residentialField = new NumberField();
			residentialField.setPattern("#,##0");
		}

		return residentialField;
	}

	private TextButton buildDetailButton() {
		if (detailButton == null) {
			detailButton = new TextButton("_pbDetErfassungLiegenschaftenertraegeKurz");
			detailButton.setToolTipText("_pbDetErfassungLiegenschaftenertraege");
			detailButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only when linkRecord returns true are the fields reloaded and saved; on
					// false nothing changes.
					if (getController()
							.linkRecord("PJ_TblLSErtraege",
									"_LiegenschaftenertraegeErfassungTitel")) {
						// The order matters. Editability is taken from the updated table,
						// loadFields refills the fields, the value panel recalculates canton and
						// then federal, saveFields writes the reloaded values into the current
						// row, and the value panel saves last.
						updateEditableState();
						loadFields();
						getController().getValuePanel().recalculateKanton();
						getController().getValuePanel().recalculateBund();
						saveFields();
						getController().getValuePanel().saveToTable();
					}
				}
			});
		}

		return detailButton;
	}

	public NumberField getHolidayOwnUseField() {
		if (holidayOwnUseField == null) {
			holidayOwnUseField = new NumberField();
			holidayOwnUseField.setPattern("#,##0");
			// The holiday fields are read-only and are filled only by loadHolidayFields.
			holidayOwnUseField.setEditable(false);
		}

		return holidayOwnUseField;
	}

	private TextButton buildFormButton() {
		if (formButton == null) {
			formButton = new TextButton("_pbErfassungFormular7.1Kurz");
			formButton.setToolTipText("_pbErfassungFormular7.1");
			formButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike the detail button, this path reloads and recalculates but calls
					// neither saveFields nor saveToTable.
					if (getController().linkRecord("LB1_TblFerienwohnung",
							"_LB1_FerienwohnungTitle")) {
						loadHolidayFields();
						getController().getValuePanel().recalculateKanton();
						getController().getValuePanel().recalculateBund();
					}
				}
			});
		}

		return formButton;
	}

	public NumberField getOtherIncomeField() {
		if (otherIncomeField == null) {
			otherIncomeField = new NumberField();
			otherIncomeField.setPattern("#,##0");
			// The verifier runs when focus leaves the field and when stopEditing calls it. It
			// always returns true, so focus is never held.
			otherIncomeField.setInputVerifier(new InputVerifier() {
				public boolean verify(JComponent component) {
					// Wert für den Bund übernehmen, solange dieser nicht selbst bearbeitet wurde
					if (!federalOtherEdited) {
						// Example: typing 3,000 here and leaving the field puts 3,000 into the
						// federal field, until the federal field has lost focus once. The federal
						// field already exists at this point because addChangeListeners created it
						// during construction.
						federalOtherIncomeField.setText(otherIncomeField
								.getText());
					}
					// Eingabe immer zulassen
					return true;
				}
			});
		}

		return otherIncomeField;
	}

	public NumberField getFederalOtherIncomeField() {
		if (federalOtherIncomeField == null) {
			federalOtherIncomeField = new NumberField();
			federalOtherIncomeField.setPattern("#,##0");
			federalOtherIncomeField.setInputVerifier(new InputVerifier() {
				public boolean verify(JComponent component) {
					// Any pass through this verifier, even without a change, stops further copying
					// from canton other income.
					federalOtherEdited = true;
					// Eingabe immer zulassen
					return true;
				}
			});
		}

		return federalOtherIncomeField;
	}

	private PropertyEntryDialog getController() {
		return controller;
	}

	private Item getIncomeTable() {
		// The dialog's current row is the model for every read and write in this panel, so the
		// values follow whichever row the dialog has selected.
		return getController().getCurrentRow();
	}

	public NumberField getHolidayIncomeField() {
		if (holidayIncomeField == null) {
			holidayIncomeField = new NumberField();
			holidayIncomeField.setPattern("#,##0");
			holidayIncomeField.setEditable(false);
		}

		return holidayIncomeField;
	}

	// zeige Warnung im Dialog
	private boolean showWarning(final JComponent component, String value,
			String regel) {
		// value is passed as the single message argument, and regel is the localized message text.
		MessageUtil.showMessage(controller, "_Liegenschaften",
				regel, new String[] { value });

		// fokus nachträglich setzen
		SwingUtilities.invokeLater(new Runnable() {
			// The focus request runs later on the event queue, after the message call has
			// returned.
			public void run() {
				component.requestFocus();
			}
		});
		// Returns true in every case.
		return true;
	}
}
