/*
 * Swing panel for a master-data dialog that records part-year tax liability. A checkbox switches
 * it on, then up to two coded events with dates are entered for the taxpayer and, when the dialog
 * reports isSpecialKind, also for the wife, and the liability periods that follow are shown in
 * read-only date fields. loadValues reads the values from the current data record through a
 * StaticElementAccessor using "MDT_" field names, and saveValues writes them back the same way.
 * User changes arrive through onChange and the date fields' focus listeners, which cache the
 * selected codes in int fields, restrict each combo box to a filtered code list, enable or clear
 * the dependent date fields and recompute the periods in updateDateRanges. The event widgets and
 * filters are built only for tax types 1 and 4, and validateInput recomputes the periods before
 * reporting the first problem it finds.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.tools.DayCounter;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.model.CodeListModel;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.swing.CodeComboBox;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.swing.InputFormat;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class MinorTaxPanel extends BasePanel {

	/**
	 * Owning dialog, reached through getStammdaten for isSpecialKind checks, messages, the shared
	 * year, the notify-on-save flag and page refreshes.
	 */
	private MasterDataDialog dialog = null;

	/**
	 * Tax type passed to the constructor: 1 and 4 get the event widgets with their own filter
	 * rules, 3 and 5 make the panel read-only, and 4 also switches the checkbox label.
	 */
	private int taxType = -1;

	/**
	 * Cleared for tax types 3 and 5 before any component exists, because the lazy getters read it
	 * only once, when they create the checkbox, the combos and the event date fields.
	 */
	private boolean editable = true;

	/**
	 * True while the checkbox is selected under tax types 1 or 4. It is saved as MDT_BUnterjaehrig
	 * and decides whether updateDateRanges derives the periods from the events or fills the whole
	 * year.
	 */
	private boolean minorActive = false;

	/**
	 * Code subsets built lazily from ereignisKeys. Each holds key 0 plus the keys listed in its
	 * getter, and a combo gets a new CodeListModel around it each time its filter changes.
	 */
	private AttachmentTypes baseFilter = null;

	/**
	 * Full "EreignisUnterjaehrig" code list; it must be loaded before any filter getter runs,
	 * since those getters read this field directly and not through getEreignisKeys.
	 */
	private AttachmentTypes ereignisKeys = null;

	private AttachmentTypes fullFilter = null;

	private AttachmentTypes partialFilter = null;

	private AttachmentTypes narrowFilter = null;

	private AttachmentTypes minimalFilter = null;

	private AttachmentTypes extendedFilter = null;

	private AttachmentTypes lateFilter = null;

	private AttachmentTypes strictFilter = null;

	/**
	 * Last known codes of the four event combos, -1 meaning none. They are kept apart from the
	 * combos so a code can be selected again after a combo's model has been replaced.
	 */
	private int ereignis1Code = -1;

	private int ereignis2Code = -1;

	private int frauEreignis1Code = -1;

	private int frauEreignis2Code = -1;

	/**
	 * Year used for the derived periods while minorActive is true; it starts at
	 * ProductConstants.CURRENT_YEAR and follows the first event date through updateSteuerjahr.
	 */
	private int steuerjahr = -1;

	private BasePanel rootPanel = null;

	private BasePanel contentPanel = null;

	private BasePanel checkboxPanel = null;

	private BasePanel dauerPanel = null;

	private BasePanel spacerPanel = null;

	private BasePanel mannPanel = null;

	private BasePanel frauPanel = null;

	private BasePanel steuerPanel = null;

	private TextLabel steuerpflichtigLabel = null;

	private TextLabel frauLabel = null;

	private TextLabel vonLabel = null;

	private TextLabel bisLabel = null;

	private TextLabel vonFrauLabel = null;

	private TextLabel bisFrauLabel = null;

	private TextLabel ereignis1Label = null;

	private TextLabel amLabel = null;

	private TextLabel ereignis2Label = null;

	private TextLabel am2Label = null;

	private TextLabel frauEreignis1Label = null;

	private TextLabel frauAmLabel = null;

	private TextLabel frauEreignis2Label = null;

	private TextLabel frauAm2Label = null;

	/**
	 * Text key for the checkbox, set in the constructor before getUnterjaehrigBox first creates
	 * the box.
	 */
	private String labelKey = null;

	private CheckBox unterjaehrigBox = null;

	private DateField steuerVonMann = null;

	private DateField steuerBisMann = null;

	private DateField steuerVonFrau = null;

	private DateField steuerBisFrau = null;

	private DateField ereignis1Datum = null;

	private DateField ereignis2Datum = null;

	private DateField frauEreignis1Datum = null;

	private DateField frauEreignis2Datum = null;

	private CodeComboBox ereignis1Art = null;

	private CodeComboBox ereignis2Art = null;

	private CodeComboBox frauEreignis1Art = null;

	private CodeComboBox frauEreignis2Art = null;

	/**
	 * Reads and writes the fields of the current data record held by AppContext.
	 */
	private StaticElementAccessor accessor;

	/**
	 * Creates the panel.
	 * 
	 * @param taxType
	 *            the tax type
	 */
	public MinorTaxPanel(MasterDataDialog dialog, int taxType) {

		this.dialog = dialog;
		this.taxType = taxType;
		accessor = new StaticElementAccessor(AppContext.getInstance().getCurrentData());

		// labelKey and editable are settled before buildLayout because building the layout creates
		// the checkbox and the combos, which read both values once, when they are created.
		labelKey = "_UnterjaehrigkeitZuzugWegzug";
		if (this.taxType == 3 || this.taxType == 5) {
			editable = false;
		} else if (this.taxType == 4) {
			labelKey = "_UnterjaehrigkeitZuzugWegzugSteuerart4";
		}
		buildLayout();
		applyFormats();
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout() {
		// Starts from the current product year; event dates can move it later through
		// updateSteuerjahr.
		steuerjahr = ProductConstants.CURRENT_YEAR;
		setLayout(new GridBagLayout());
		setOpaque(false);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(25, 10, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0d;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(getRootPanel(), gbc);

		// Only tax types 1 and 4 get the event and period content and the filters, and
		// updateFieldStates and updateEreignis2State touch the filters only under these same two
		// types.
		if (this.taxType == 1 || this.taxType == 4) {
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(20, 10, 2, 2);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weightx = 1.0d;
			gbc.weighty = 1.0d;
			add(getContentPanel(), gbc);

			initFilters();
		}

	}

	/**
	 * Applies the formats.
	 */
	private void applyFormats() {
		// Calling the getters here also creates the date fields and combos for tax types that show
		// no content panel, so later calls such as loadValues and saveValues still find every
		// component.
		InputFormat.apply(getSteuerVonMann(), 13);
		InputFormat.apply(getSteuerVonFrau(), 13);
		InputFormat.apply(getSteuerBisMann(), 13);
		InputFormat.apply(getSteuerBisFrau(), 13);

		InputFormat.apply(getEreignis1Art(), 92);
		InputFormat.apply(getEreignis2Art(), 92);
		InputFormat.apply(getFrauEreignis1Art(), 92);
		InputFormat.apply(getFrauEreignis2Art(), 92);

	}

	/**
	 * Loads the values.
	 * 
	 * @param reset
	 *            true, if the value is reset.
	 */
	public void loadValues(boolean reset) {

		// With reset false the stored values are copied in. The order of the steps matters because
		// each one depends on the state the previous one left.
		if (!reset) {

			getUnterjaehrigBox().setChecked(accessor.getIntField("MDT_BUnterjaehrig1") == 1);
			ereignis1Code = accessor.getIntField("MDT_NEreignis1");
			ereignis2Code = accessor.getIntField("MDT_NEreignis2");
			frauEreignis1Code = accessor.getIntField("MDT_NEreignis1Frau");
			frauEreignis2Code = accessor.getIntField("MDT_NEreignis2Frau");

			getSteuerVonMann().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DSteuerpflichtVon")));
			getSteuerBisMann().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DSteuerpflichtBis")));
			getSteuerVonFrau().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DSteuerpflichtVonFrau")));
			getSteuerBisFrau().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DSteuerpflichtBisFrau")));

			// Field states come before initCode so that each event 1 combo already holds the
			// filtered model the stored code is chosen from.
			updateFieldStates();

			getEreignis1Art().initCode(ereignis1Code);
			getFrauEreignis1Art().initCode(frauEreignis1Code);

			// The event 2 models depend on the cached event 1 codes, so they are built after those
			// codes are read and before the stored event 2 codes are chosen.
			updateEreignis2State();

			getEreignis2Art().initCode(ereignis2Code);
			getFrauEreignis2Art().initCode(frauEreignis2Code);
			// updateDateEnabled clears the date of every disabled event field, so the stored event
			// dates are loaded only after it has run; loaded earlier, they would be wiped.
			updateDateEnabled();

			getEreignis1Datum().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DEreignis1")));
			getEreignis2Datum().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DEreignis2")));
			getFrauEreignis1Datum().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DEreignis1Frau")));
			getFrauEreignis2Datum().setDate(PathUtil.toDate(accessor.getTypedField("MDT_DEreignis2Frau")));

		}
		// An empty taxpayer start means no stored period, so defaults are derived. With reset true
		// this is the only step; while minorActive is false it gives 1 January to 31 December of
		// the current year.
		if (getSteuerVonMann().getDate()== null) {
			updateDateRanges();
		}
	}

	/**
	 * Saves the values.
	 */
	public void saveValues() {

		// Booleans are stored as numbers through PathUtil.toNumber. MDT_BUnterjaehrig1 mirrors the
		// checkbox, while MDT_BUnterjaehrig mirrors minorActive, which only updateFieldStates
		// sets, under tax types 1 and 4.
		accessor.setField("MDT_BUnterjaehrig1", new Double(PathUtil.toNumber(getUnterjaehrigBox().isSelected())));
		accessor.setField("MDT_BUnterjaehrig", new Double(PathUtil.toNumber(minorActive)));
		accessor.setField("MDT_DSteuerpflichtVon", PathUtil.toCalendar(getSteuerVonMann().getDate()));
		accessor.setField("MDT_DSteuerpflichtBis", PathUtil.toCalendar(getSteuerBisMann().getDate()));
		accessor.setField("MDT_DSteuerpflichtVonFrau", PathUtil.toCalendar(getSteuerVonFrau().getDate()));
		accessor.setField("MDT_DSteuerpflichtBisFrau", PathUtil.toCalendar(getSteuerBisFrau().getDate()));
		accessor.setField("MDT_NEreignis1", new Double(getEreignis1Art().getCode()));
		accessor.setField("MDT_NEreignis2", new Double(getEreignis2Art().getCode()));
		accessor.setField("MDT_DEreignis1", PathUtil.toCalendar(getEreignis1Datum().getDate()));
		accessor.setField("MDT_DEreignis2", PathUtil.toCalendar(getEreignis2Datum().getDate()));
		accessor.setField("MDT_NEreignis1Frau", new Double(getFrauEreignis1Art().getCode()));
		accessor.setField("MDT_NEreignis2Frau", new Double(getFrauEreignis2Art().getCode()));
		accessor.setField("MDT_DEreignis1Frau", PathUtil.toCalendar(getFrauEreignis1Datum().getDate()));
		accessor.setField("MDT_DEreignis2Frau", PathUtil.toCalendar(getFrauEreignis2Datum().getDate()));
		// Each partner's number of liable days is computed by DayCounter from that partner's von
		// and bis dates and stored next to the dates.
		int days = DayCounter.countDays(PathUtil.toCalendar(getSteuerVonMann().getDate()), PathUtil.toCalendar(getSteuerBisMann().getDate()));

		accessor.setField("MDT_NAnzTageSteuerpflicht", new Double(days));

		int daysFrau = DayCounter.countDays(PathUtil.toCalendar(getSteuerVonFrau().getDate()), PathUtil.toCalendar(getSteuerBisFrau().getDate()));

		accessor.setField("MDT_NAnzTageSteuerpflichtFrau", new Double(daysFrau));
		// the effective end of the liability (the model's derived value): the later end of the two
		java.util.Date bisEffektiv = getSteuerBisMann().getDate();
		// The wife's end wins only when it exists and is later. For example, a taxpayer end in
		// June and a wife end in September give the September end; with no wife end, the
		// taxpayer's end is kept.
		if (getSteuerBisFrau().getDate() != null && (bisEffektiv == null || getSteuerBisFrau().getDate().after(bisEffektiv))) {
			bisEffektiv = getSteuerBisFrau().getDate();
		}
		accessor.setField("MDT_DSteuerpflichtBisEffektiv", PathUtil.toCalendar(bisEffektiv));
		// The stored year is re-derived from the effective end. When a positive stored year
		// changes, the dialog is asked to notify on save, while a record whose old year is 0 or
		// less does not trigger this.
		int oldYear = accessor.getIntField("MDT_NJahr");
		int newYear = accessor.getTypedField("MDT_DSteuerpflichtBisEffektiv").getYear();

		accessor.setField("MDT_NJahr", new Double(newYear));
		if (oldYear > 0 && (oldYear != newYear)) {
			getStammdaten().setNotifyOnSave(true);
		}
	}

	/**
	 * Initializes the panels event filters for the events "Ereignis 1" and "Ereignis 2".
	 */
	private void initFilters() {

		// ereignisKeys is loaded first because every filter getter reads that field directly.
		getEreignisKeys();
		getBaseFilter();
		getPartialFilter();
		getFullFilter();
		getNarrowFilter();
		getMinimalFilter();
		getExtendedFilter();
		getLateFilter();
		getStrictFilter();
	}

	/**
	 * Updates the ui component enabled states according to the checkbox state.
	 */
	private void updateFieldStates() {
		// With the checkbox off, all four combos are reduced to the base filter, which holds key 0
		// only, and are disabled.
		if (taxType == 1) {

			if (!getUnterjaehrigBox().isSelected()) {
				minorActive = false;
				getEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getFrauEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getEreignis1Art().setEnabled(false);
				getEreignis2Art().setEnabled(false);
				getFrauEreignis1Art().setEnabled(false);
				getFrauEreignis2Art().setEnabled(false);

			} else { // unterjaehrig selected

				// With the special kind both partners may enter event 1, but a cached code 3 on
				// one side disables event 1 on the other side.
				if (getStammdaten().isSpecialKind()) {

					getFrauEreignis1Art().setEnabled((ereignis1Code != 3));
					getEreignis1Art().setEnabled((frauEreignis1Code != 3));
				} else {

					// Otherwise only the taxpayer enters events: the wife's combos are reduced to
					// the base filter and disabled, and her cached codes are reset to -1 so a
					// later refresh does not select them again.
					getEreignis1Art().setEnabled(true);
					getFrauEreignis1Art().setEnabled(false);
					getFrauEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
					getFrauEreignis2Art().setEnabled(false);
					getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
					frauEreignis1Code = -1;
					frauEreignis2Code = -1;
				}

				if (getUnterjaehrigBox().isSelected()) {

					// The event 1 filter depends on the kind: the partial filter (keys 0 to 3) for
					// both partners, or the full filter (keys 0, 1, 2, 3 and 6) for the taxpayer
					// alone.
					minorActive = true;
					if (getStammdaten().isSpecialKind()) {
						getEreignis1Art().setCodeModel(new CodeListModel(getPartialFilter()));
						getFrauEreignis1Art().setCodeModel(new CodeListModel(getPartialFilter()));
					} else {
						getEreignis1Art().setCodeModel(new CodeListModel(getFullFilter()));
					}
				} else {

					if (getUnterjaehrigBox().isSelected()) {
						minorActive = true;
						if (getStammdaten().isSpecialKind()) {
							getEreignis1Art().setCodeModel(new CodeListModel(getPartialFilter()));
							getFrauEreignis1Art().setCodeModel(new CodeListModel(getPartialFilter()));
						} else {
							getEreignis1Art().setCodeModel(new CodeListModel(getFullFilter()));
						}
					}
				}
			}
		}
		// Tax type 4 applies the same enabling rules as type 1 but with its own filters.
		if (taxType == 4) {

			if (!getUnterjaehrigBox().isSelected()) {
				minorActive = false;
				getEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getFrauEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
				getEreignis1Art().setEnabled(false);
				getEreignis2Art().setEnabled(false);
				getFrauEreignis1Art().setEnabled(false);
				getFrauEreignis2Art().setEnabled(false);

			} else { // unterjaehrig selected
				minorActive = true;
				if (getStammdaten().isSpecialKind()) {
					getFrauEreignis1Art().setEnabled((ereignis1Code != 3));
					getEreignis1Art().setEnabled((frauEreignis1Code != 3));

					// With the special kind, the taxpayer chooses from the late filter (keys 0, 3,
					// 7, 8, 9 and 10) and the wife only from the minimal filter (keys 0 and 3).
					getEreignis1Art().setCodeModel(new CodeListModel(getLateFilter()));
					getFrauEreignis1Art().setCodeModel(new CodeListModel(getMinimalFilter()));

				} else {

					getEreignis1Art().setEnabled(true);
					getFrauEreignis1Art().setEnabled(false);
					getFrauEreignis1Art().setCodeModel(new CodeListModel(getBaseFilter()));
					getFrauEreignis2Art().setEnabled(false);
					getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));

					frauEreignis1Code = -1;
					frauEreignis2Code = -1;

					// Without the special kind, the taxpayer chooses from the extended filter
					// (keys 0, 3, 6, 7, 8, 9 and 10).
					getEreignis1Art().setCodeModel(new CodeListModel(getExtendedFilter()));
				}
			}
		}
	}

	/**
	 * Refreshes the panels elements.
	 */
	public void refresh() {
		// Same order as in loadValues, but selectCode applies the cached codes to the rebuilt
		// models, and then the dates and periods are recomputed.
		updateFieldStates();

		getEreignis1Art().selectCode(ereignis1Code);
		getFrauEreignis1Art().selectCode(frauEreignis1Code);
		updateEreignis2State();
		getEreignis2Art().selectCode(ereignis2Code);
		getFrauEreignis2Art().selectCode(frauEreignis2Code);
		updateDateEnabled();
		updateDateRanges();
	}

	/**
	 * Updates the state of the field "ereignis 2" and its corresponding filters.
	 */
	private void updateEreignis2State() {

		if (this.taxType == 1) {
			// The taxpayer's event 2 opens, with the narrow filter (keys 0, 2 and 3), only after
			// an event 1 code of 1 or 6. The wife's event 2 opens only after her event 1 code 1.
			if (ereignis1Code == 1 || ereignis1Code == 6) {

				getEreignis2Art().setEnabled(true);
				getEreignis2Art().setCodeModel(new CodeListModel(getNarrowFilter()));
			} else {
				getEreignis2Art().setEnabled(false);
				getEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
			}
			if (frauEreignis1Code == 1) {
				getFrauEreignis2Art().setEnabled(true);
				getFrauEreignis2Art().setCodeModel(new CodeListModel(getNarrowFilter()));
			} else {
				getFrauEreignis2Art().setEnabled(false);
				getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
			}
		}

		if (this.taxType == 4) {

			// Under tax type 4 the taxpayer's event 2 opens with the strict filter (keys 0, 3 and
			// 8) after event 1 codes 6, 7 or 9, and the wife's event 2 stays disabled whatever her
			// codes are.
			if ((ereignis1Code == 6) || (ereignis1Code == 7) || (ereignis1Code == 9)) {
				getEreignis2Art().setEnabled(true);
				getEreignis2Art().setCodeModel(new CodeListModel(getStrictFilter()));
			} else {
				getEreignis2Art().setEnabled(false);
				getEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
			}

			getFrauEreignis2Art().setEnabled(false);
			getFrauEreignis2Art().setCodeModel(new CodeListModel(getBaseFilter()));
		}
	}

	/**
	 * Called, when field values have been changed.
	 * 
	 * @param source
	 *            the source of the change event.
	 */
	public void onChange(Object source) {
		// A checkbox toggle discards all cached codes, so the combos start empty under their new
		// filters; then the dates, the year, the periods and the dependent page view are
		// refreshed.
		if (source instanceof CheckBox) {

			ereignis1Code = -1;
			ereignis2Code = -1;
			frauEreignis1Code = -1;
			frauEreignis2Code = -1;
			updateFieldStates();
			updateEreignis2State();
			updateDateEnabled();
			updateSteuerjahr();
			updateDateRanges();
			applyArtRules();
		}

		if (source instanceof CodeComboBox) {

			if (source.equals(getEreignis1Art())) {
				// Both event 1 codes are read back from the combos, so the caches agree with the
				// screen before the rules below use them.
				ereignis1Code = getEreignis1Art().getCode();
				frauEreignis1Code = getFrauEreignis1Art().getCode();
				if (getStammdaten().isSpecialKind()) {

					// With the special kind, taxpayer codes 3 and 8 clear and lock the wife's
					// event 1; any other code unlocks it.
					if ((ereignis1Code == 3) || (ereignis1Code == 8)) {
						frauEreignis1Code = -1;
						getFrauEreignis1Art().selectCode(frauEreignis1Code);
						getFrauEreignis1Art().setEnabled(false);
					} else {
						getFrauEreignis1Art().setEnabled(true);
					}
				}
				// The event 2 models are rebuilt from the new event 1 codes, so the cached event 2
				// codes are selected again in them right after.
				updateEreignis2State();
				getEreignis2Art().selectCode(ereignis2Code);
				getFrauEreignis2Art().selectCode(frauEreignis2Code);
			}
			if (source.equals(getFrauEreignis1Art())) {

				ereignis1Code = getEreignis1Art().getCode();
				frauEreignis1Code = getFrauEreignis1Art().getCode();

				// A wife code 3 clears and locks the taxpayer's event 1, and any other code
				// unlocks it; this branch does not check the kind.
				if (frauEreignis1Code == 3) {
					ereignis1Code = -1;
					getEreignis1Art().selectCode(ereignis1Code);
					getEreignis1Art().setEnabled(false);
				} else {
					getEreignis1Art().setEnabled(true);
				}
				updateEreignis2State();
				getEreignis2Art().selectCode(ereignis2Code);
				getFrauEreignis2Art().selectCode(frauEreignis2Code);
			}
			// A change in either event 2 combo only refreshes both event 2 caches; the shared
			// steps below then update the dates and periods.
			if (source.equals(getEreignis2Art()) || source.equals(getFrauEreignis2Art())) {
				ereignis2Code = getEreignis2Art().getCode();
				frauEreignis2Code = getFrauEreignis2Art().getCode();
			}

			// These run after every combo change, whichever combo fired it.
			updateDateEnabled();
			updateSteuerjahr();
			updateDateRanges();
		}
	}

	/**
	 * Sets the enabled states of the event date fields.
	 */
	private void updateDateEnabled() {
		// An event date is editable only while its combo is enabled and holds a positive code.
		// Otherwise the date is cleared, so a stale date cannot feed updateDateRanges or be saved.
		getEreignis1Datum().setEnabled(getEreignis1Art().isEnabled() && (getEreignis1Art().getCode() > 0));
		if (!getEreignis1Datum().isEnabled()) {
			getEreignis1Datum().setDate((Date) null);
		}
		getEreignis2Datum().setEnabled(getEreignis2Art().isEnabled() && (getEreignis2Art().getCode() > 0));
		if (!getEreignis2Datum().isEnabled()) {
			getEreignis2Datum().setDate((Date) null);
		}
		getFrauEreignis1Datum().setEnabled(getFrauEreignis1Art().isEnabled() && (getFrauEreignis1Art().getCode() > 0));
		if (!getFrauEreignis1Datum().isEnabled()) {
			getFrauEreignis1Datum().setDate((Date) null);
		}
		getFrauEreignis2Datum().setEnabled(getFrauEreignis2Art().isEnabled() && (getFrauEreignis2Art().getCode() > 0));
		if (!getFrauEreignis2Datum().isEnabled()) {
			getFrauEreignis2Datum().setDate((Date) null);
		}
	}

	/**
	 * Updates the date ranges according to the selected events and the tax year.
	 */
	private void updateDateRanges() {

		if (minorActive) {
			// mannTodes and frauTodes flag a code 3 in either event slot of each partner. They
			// stop the other partner's end from being set here, because the code 3 block further
			// down links the two ends instead.
			boolean mannTodes = ((getEreignis1Art().getCode() == 3) || (getEreignis2Art().getCode() == 3));
			boolean frauTodes = ((getFrauEreignis1Art().getCode() == 3) || (getFrauEreignis2Art().getCode() == 3));

			if (getEreignis1Datum().getDate()!= null) {

				// Codes 1, 6, 7 and 9 start the taxpayer's period on the event's day and month
				// within steuerjahr. For example, event 1 on 15 March with no event 2 gives 15
				// March to 31 December; a dated event 2 in August ends the period on that date.
				if ((getEreignis1Art().getCode() == 1) || (getEreignis1Art().getCode()== 6)
						|| (getEreignis1Art().getCode() == 7) || (getEreignis1Art().getCode() == 9)) {

					int day = PathUtil.toCalendar(getEreignis1Datum().getDate()).get(Calendar.DATE);
					// Calendar.MONTH is zero-based, the same convention as the Calendar.JANUARY
					// and Calendar.DECEMBER constants passed to CalendarDate elsewhere in this
					// method.
					int month = PathUtil.toCalendar(getEreignis1Datum().getDate()).get(Calendar.MONTH);

					getSteuerVonMann().setDate(
							PathUtil.toDate(new CalendarDate(getSteuerjahr(), month, day)));

					if (getEreignis2Art().getCode() > 0 && (getEreignis2Datum().getDate()!= null)) {

						getSteuerBisMann().setDate(getEreignis2Datum().getDate());

					} else {
						getSteuerBisMann().setDate(
								PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.DECEMBER, 31)));
					}
				} else {
					// Any other event 1 code keeps 1 January as the start and ends the period on
					// the event date, unless the wife has a code 3.
					getSteuerVonMann().setDate(
							PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.JANUARY, 1)));
					if (!frauTodes)
						getSteuerBisMann().setDate(getEreignis1Datum().getDate());

				}

			} else {
				// Without an event 1 date the period spans the whole steuerjahr, again leaving the
				// end untouched when the wife has a code 3.
				getSteuerVonMann().setDate(
						PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.JANUARY, 1)));
				if (!frauTodes)
					getSteuerBisMann().setDate(
							PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.DECEMBER, 31)));

			}

			if (getStammdaten().isSpecialKind()) {

				// The wife's period follows the same pattern, but only her code 1 sets her start
				// from her event date.
				if (getFrauEreignis1Datum().getDate()!= null) {
					if (getFrauEreignis1Art().getCode() == 1) {
						int day = PathUtil.toCalendar(getFrauEreignis1Datum().getDate()).get(Calendar.DATE);
						int month = PathUtil.toCalendar(getFrauEreignis1Datum().getDate()).get(Calendar.MONTH);

						getSteuerVonFrau().setDate(
								PathUtil.toDate(new CalendarDate(getSteuerjahr(), month, day)));

						if (getFrauEreignis2Art().getCode() > 0 && (getFrauEreignis2Datum().getDate()!= null)) {

							getSteuerBisFrau().setDate(getFrauEreignis2Datum().getDate());

						} else {
							getSteuerBisFrau().setDate(
									PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.DECEMBER, 31)));
						}
					} else {
						getSteuerVonFrau().setDate(
								PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.JANUARY, 1)));
						if (!mannTodes)
							getSteuerBisFrau().setDate(getFrauEreignis1Datum().getDate());

					}

				} else {
					// Without a wife event date, her start copies the taxpayer's start after his
					// event 1 codes 7 or 9. Her end copies his end after his event 1 codes 8 or 10
					// or his event 2 code 8, and otherwise runs to 31 December.
					if (getEreignis1Art().getCode() == 7 || getEreignis1Art().getCode() == 9)
						getSteuerVonFrau().setDate(getSteuerVonMann().getDate());
					else
						getSteuerVonFrau().setDate(
								PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.JANUARY, 1)));

					if (!mannTodes) {
						if (getEreignis1Art().getCode() == 8 || getEreignis1Art().getCode() == 10 || getEreignis2Art().getCode() == 8)
							getSteuerBisFrau().setDate(getSteuerBisMann().getDate());
						else
							getSteuerBisFrau().setDate(
									PathUtil.toDate(new CalendarDate(getSteuerjahr(), Calendar.DECEMBER, 31)));
					}
				}

				// Code 3 links the ends. An event 1 code 3 copies that partner's end to the other
				// partner, and when both event 2 codes are 3 both take the earlier end. For
				// example, a taxpayer end in May and a wife end in August, both with event 2 code
				// 3, give both the May end.
				if (mannTodes || frauTodes) {
					if (getEreignis1Art().getCode() == 3)
						getSteuerBisFrau().setDate(getSteuerBisMann().getDate());
					if (getFrauEreignis1Art().getCode() == 3)
						getSteuerBisMann().setDate(getSteuerBisFrau().getDate());

					if (getEreignis2Art().getCode() == 3) {
						if (getFrauEreignis2Art().getCode() == 3) {
							if (getSteuerBisFrau().getDate().before(getSteuerBisMann().getDate()))
								getSteuerBisMann().setDate(getSteuerBisFrau().getDate());
							else
								getSteuerBisFrau().setDate(getSteuerBisMann().getDate());
						}

						else
							getSteuerBisFrau().setDate(getSteuerBisMann().getDate());
					}
					if (getFrauEreignis2Art().getCode() == 3) {
						if (getEreignis2Art().getCode() == 3) {
							if (getSteuerBisMann().getDate().before(getSteuerBisFrau().getDate()))
								getSteuerBisFrau().setDate(getSteuerBisMann().getDate());
							else
								getSteuerBisMann().setDate(getSteuerBisFrau().getDate());
						}

						else
							getSteuerBisMann().setDate(getSteuerBisFrau().getDate());

					}
				}
			} else {
				// Not the special kind: the wife's period is emptied.
				getSteuerVonFrau().setDate((Date) null);
				getSteuerBisFrau().setDate((Date) null);
			}

		} else {
			// Checkbox off: the period covers the full ProductConstants.CURRENT_YEAR rather than
			// steuerjahr, and the wife gets the same year only with the special kind.
			getSteuerVonMann().setDate(PathUtil.toDate(new CalendarDate(ProductConstants.CURRENT_YEAR, Calendar.JANUARY, 1)));
			getSteuerBisMann().setDate(PathUtil.toDate(new CalendarDate(ProductConstants.CURRENT_YEAR, Calendar.DECEMBER, 31)));
			if (getStammdaten().isSpecialKind()) {

				getSteuerVonFrau().setDate(PathUtil.toDate(new CalendarDate(ProductConstants.CURRENT_YEAR, Calendar.JANUARY, 1)));
				getSteuerBisFrau().setDate(PathUtil.toDate(new CalendarDate(ProductConstants.CURRENT_YEAR, Calendar.DECEMBER, 31)));
			}
			else {
				getSteuerVonFrau().setDate((Date) null);
				getSteuerBisFrau().setDate((Date) null);
			}

		}
	}

	/**
	 * Validates the panel's content.
	 * 
	 * @return true, if all fields contain valid values. Returns false if at least one contains an invalid value.
	 */
	public boolean validateInput() {
		// The year and the periods are recomputed first so the checks below compare against the
		// current derived ends.
		updateSteuerjahr();
		updateDateRanges();
		// Nothing is checked while minorActive is false. Each failing check returns at once
		// through showError, which shows the message and moves the focus to the field.
		if (minorActive) {

			// -1 means no year was read for that event; the consistency check at the end skips
			// such values.
			int mannesJahr1 = -1;
			int mannesJahr2 = -1;
			int fraueJahr1 = -1;
			int fraueJahr2 = -1;

			// For each partner, an event 2 dated before event 1 is rejected.
			if (getEreignis1Datum().getDate()!= null && (getEreignis2Datum().getDate()!= null)) {

				if (getEreignis2Datum().getDate().before(getEreignis1Datum().getDate())) {

					return showError(getEreignis2Datum(), new String[] { "" }, "_Ereignis2JahrAelterError");
				}
			}
			if (getFrauEreignis1Datum().getDate()!= null && (getFrauEreignis2Datum().getDate()!= null)) {

				if (getFrauEreignis2Datum().getDate().before(getFrauEreignis1Datum().getDate())) {

					return showError(getFrauEreignis2Datum(), new String[] { "" }, "_Ereignis2JahrAelterError");
				}
			}

			boolean mannesEreignis = ((getEreignis1Art().getCode() == 3) || (getEreignis2Art().getCode() == 3));
			boolean fraueEreignis = ((getFrauEreignis1Art().getCode() == 3) || (getFrauEreignis2Art().getCode() == 3));

			// && binds tighter than ||, so the error fires when, without the special kind, the
			// taxpayer has no event 1, or, with it, neither partner has one.
			if (!getStammdaten().isSpecialKind() && (getEreignis1Art().getCode() < 1)
							|| getStammdaten().isSpecialKind() && (getEreignis1Art().getCode() < 1)
										&& (getFrauEreignis1Art().getCode() < 1))
				return showError(getEreignis1Art(), new String[] { "" },

				"_EreignisFehltError");
			if (getEreignis1Art().getCode() > 0)
			{

				// Each chosen event needs a date, and that date must lie in 2021.
				if (getEreignis1Datum().getDate()== null)
					return showError(getEreignis1Datum(), new String[] { "" }, "_EreignisdatumFehltError");

				mannesJahr1 = PathUtil.toCalendar(getEreignis1Datum().getDate()).getYear();
				if (mannesJahr1 != 2021)
				{

					return showError(getEreignis1Datum(), new String[] { "2021" }, "_EreignisNotInSteuerjahr");

				}

				// When the wife has a code 3 event, a taxpayer event dated after her period end is
				// rejected. The wife's checks below mirror this against the taxpayer's end.
				if (fraueEreignis && getSteuerBisFrau().getDate().before(getEreignis1Datum().getDate()))
				{

					return showError(getEreignis1Datum(), new String[] { "" }, "_EreignisdatumStpflInvalid");
				}

				if (mannesJahr1 != 2021 && mannesJahr1 != 2022)
				{

					return showError(getEreignis1Datum(), new String[] { String.valueOf(2021),
							String.valueOf(2022) }, "_EreignisJahrInvalidError");
				}
				if (getEreignis2Art() != null && getEreignis2Art().getCode() > 0) {

					if (getEreignis2Datum().getDate()== null)
						return showError(getEreignis2Datum(), new String[] { "" },

						"_EreignisdatumFehltError");
					mannesJahr2 = PathUtil.toCalendar(getEreignis2Datum().getDate()).getYear();
					if (mannesJahr2 != 2021)
					{

						return showError(getEreignis2Datum(), new String[] { "2021" }, "_EreignisNotInSteuerjahr");

					}

					if (fraueEreignis && getSteuerBisFrau().getDate().before(getEreignis2Datum().getDate()))
					{

						return showError(getEreignis2Datum(), new String[] { "" }, "_EreignisdatumStpflInvalid");
					}

					if (mannesJahr2 != 2021 && mannesJahr2 != 2022)
					{

						return showError(getEreignis2Datum(), new String[] { String.valueOf(2021),
								String.valueOf(2022) }, "_EreignisJahrInvalidError");

					}
				}
			}

			// The wife's events are checked only for the special kind.
			if (getStammdaten().isSpecialKind() && getFrauEreignis1Art().getCode() > 0) {

				if (getFrauEreignis1Datum().getDate()== null)
				{

					return showError(getFrauEreignis1Datum(), new String[] { "" }, "_EreignisdatumFehltError");

				}

				fraueJahr1 = PathUtil.toCalendar(getFrauEreignis1Datum().getDate()).getYear();
				if (fraueJahr1 != 2021)
				{

					return showError(getFrauEreignis1Datum(), new String[] { "2021" }, "_EreignisNotInSteuerjahr");

				}

				if (mannesEreignis && getSteuerBisMann().getDate().before(getFrauEreignis1Datum().getDate()))
				{

					return showError(getFrauEreignis1Datum(), new String[] { "" }, "_EreignisdatumEhefrauInvalid");
				}

				if (fraueJahr1 != 2021 && fraueJahr1 != 2022)
				{

					return showError(getFrauEreignis1Datum(), new String[] { String.valueOf(2021),
							String.valueOf(2022) }, "_EreignisJahrInvalidError");

				}
				if (getFrauEreignis2Art() != null && getFrauEreignis2Art().getCode() > 0) {

					if (getFrauEreignis2Datum().getDate()== null)
					{

						return showError(getFrauEreignis2Datum(), new String[] { "" }, "_EreignisdatumFehltError");
					}

					fraueJahr2 = PathUtil.toCalendar(getFrauEreignis2Datum().getDate()).getYear();
					if (fraueJahr2 != 2021)
					{

						return showError(getFrauEreignis2Datum(), new String[] { "2021" }, "_EreignisNotInSteuerjahr");

					}

					if (mannesEreignis && getSteuerBisMann().getDate().before(getFrauEreignis2Datum().getDate()))
					{

						return showError(getFrauEreignis2Datum(), new String[] { "" }, "_EreignisdatumEhefrauInvalid");
					}

					if (fraueJahr2 != 2021 && fraueJahr2 != 2022)
					{

						return showError(getFrauEreignis2Datum(), new String[] { String.valueOf(2021),
								String.valueOf(2022) }, "_EreignisJahrInvalidError");
					}
				}
			}

			// checks that all entered event dates lie in the same year
			int steuerjahr = -1;
			boolean consistensSteuerjahr = true;
			DateField comp = getEreignis1Datum();

			// The reference year is the taxpayer's event 1 year, or else the wife's. The first
			// later year that differs names the field to report. This local steuerjahr shadows the
			// field, which therefore stays unchanged.
			if (mannesJahr1 > -1)
				steuerjahr = mannesJahr1;
			else
				steuerjahr = fraueJahr1;

			if (mannesJahr1 > -1 && mannesJahr1 != steuerjahr)
				consistensSteuerjahr = false;
			else if (fraueJahr1 > -1 && fraueJahr1 != steuerjahr) {
				comp = getFrauEreignis1Datum();
				consistensSteuerjahr = false;
			} else if (mannesJahr2 > -1 && mannesJahr2 != steuerjahr) {
				comp = getEreignis2Datum();

				consistensSteuerjahr = false;
			}

			else if (fraueJahr2 > -1 && fraueJahr2 != steuerjahr) {
				comp = getFrauEreignis2Datum();
				consistensSteuerjahr = false;
			}

			if (!consistensSteuerjahr) {
				return showError(comp, new String[] { "" }, "_EreignisJahrDifferentError");
			}

		}
		return true;

	}

	/**
	 * Checks the correct ordering of events.
	 * 
	 * @param comp
	 *            the date field component
	 * @param otherComp
	 *            the other date field to compare the date with.
	 * @return false, if events are not in a valid order.
	 */
	private boolean checkEreignisOrder(DateField comp, Object otherComp) {
		boolean valid = true;
		// A date in comp outside 2021 is reported first; Date.getYear counts from 1900, hence the
		// added 1900.
		if (comp.getDate()!= null && ((comp.getDate().getYear() + 1900) != 2021))

			return showError(comp, new String[] { "" }, "_fff");

		DateField compareTo = null;
		// From here comp refers to otherComp, and the event 1 field of the same partner becomes
		// its reference; a date before that reference is reported.
		comp = (DateField) otherComp;
		if (otherComp.equals(getEreignis2Datum()))
			compareTo = getEreignis1Datum();
		if (otherComp.equals(getFrauEreignis2Datum()))
			compareTo = getFrauEreignis1Datum();

		if (compareTo.getDate()!= null && comp.getDate()!= null && comp.getDate().before(compareTo.getDate()))
			valid = showError(comp, new String[] { "" }, "_Ereignis2JahrAelterError");

		return valid;
	}

	/**
	 * Shows an error message and explicitly gets the control focus.
	 * 
	 * @param comp
	 *            the component
	 * @param params
	 *            the message parameters
	 * @param key
	 *            the message key
	 * @return false, because it is always an error
	 */
	private boolean showError(final JComponent comp, String[] params, String key) {
		// The message is shown through MessageUtil with the dialog, the _Stammdaten key, the given
		// message key and its parameters.
		MessageUtil.showMessage(getStammdaten(), "_Stammdaten", key, params);
		// The focus request is queued on the event thread, so it runs only after the current event
		// handling has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				comp.requestFocus();
			}
		});
		// Always false, so callers can return its result directly.
		return false;
	}

	/**
	 * @return Returns the rootPanel.
	 */
	private BasePanel getRootPanel() {
		if (rootPanel == null) {
			rootPanel = new BasePanel();
			rootPanel.setLayout(new BorderLayout());
			rootPanel.setOpaque(false);
			// Only tax types 1 and 4 show the checkbox; for every other type the root panel stays
			// empty.
			if (this.taxType == 1 || this.taxType == 4) {
				rootPanel.add(getCheckboxPanel(), BorderLayout.CENTER);
			}
		}
		return rootPanel;
	}

	private BasePanel getContentPanel() {
		if (contentPanel == null) {
			GridLayout gridLayout = new GridLayout();
			contentPanel = new BasePanel();
			contentPanel.setOpaque(false);
			contentPanel.setLayout(gridLayout);
			// Three stacked rows, 10 pixels apart: taxpayer events, wife events and the period
			// display.
			gridLayout.setRows(3);
			gridLayout.setColumns(1);
			gridLayout.setVgap(10);
			contentPanel.add(getMannEreignisPanel(), null);
			contentPanel.add(getFrauEreignisPanel(), null);
			contentPanel.add(getSteuerPanel(), null);
		}
		return contentPanel;
	}

	private BasePanel getCheckboxPanel() {
		if (checkboxPanel == null) {
			checkboxPanel = new BasePanel();
			checkboxPanel.setLayout(new GridBagLayout());
			checkboxPanel.setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(2, 2, 2, 2);
			checkboxPanel.add(getUnterjaehrigBox(), gbc);

		}
		return checkboxPanel;
	}

	private BasePanel getDauerPanel() {
		if (dauerPanel == null) {
			dauerPanel = new BasePanel();
			dauerPanel.setLayout(new GridBagLayout());
			dauerPanel.setOpaque(false);
			dauerPanel.setBorder(BorderFactory.createTitledBorder(
							null,
							ch.talterio.jfw.TextResources.getInstance().getText("_UnterjaehrigkeitDauerSteuerpflicht"),
							  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

			steuerpflichtigLabel = new TextLabel("_UnterjaehrigkeitSteuerpflichtige(r)");
			frauLabel = new TextLabel("_UnterjaehrigkeitEhefrau");
			vonLabel = new TextLabel("_UnterjaehrigkeitVon");
			bisLabel = new TextLabel("_UnterjaehrigkeitBis");
			vonFrauLabel = new TextLabel("_UnterjaehrigkeitVon");
			bisFrauLabel = new TextLabel("_UnterjaehrigkeitBis");

			GridBagConstraints gbc0 = new GridBagConstraints();
			GridBagConstraints gbc1 = new GridBagConstraints();
			GridBagConstraints gbc2 = new GridBagConstraints();
			GridBagConstraints gbc3 = new GridBagConstraints();
			GridBagConstraints gbc4 = new GridBagConstraints();
			GridBagConstraints gbc5 = new GridBagConstraints();
			GridBagConstraints gbc6 = new GridBagConstraints();
			GridBagConstraints gbc7 = new GridBagConstraints();
			GridBagConstraints gbc8 = new GridBagConstraints();
			GridBagConstraints gbc9 = new GridBagConstraints();
			// Row 0 holds the taxpayer's von and bis, row 1 the wife's; the columns are name, von
			// label, von field, bis label and bis field. The add order below does not matter,
			// since each constraint fixes its cell.
			gbc8.gridx = 0;
			gbc8.gridy = 0;
			gbc8.anchor = GridBagConstraints.WEST;
			gbc8.insets = new Insets(2, 2, 2, 50);

			gbc7.anchor = GridBagConstraints.WEST;
			gbc7.gridx = 1;
			gbc7.gridy = 0;
			gbc7.insets = new Insets(2, 2, 2, 10);
			gbc6.gridx = 2;
			gbc6.gridy = 0;
			gbc6.weightx = 1.0;
			gbc6.insets = new Insets(2, 2, 2, 10);
			gbc6.anchor = GridBagConstraints.WEST;

			gbc3.anchor = GridBagConstraints.WEST;
			gbc3.gridx = 3;
			gbc3.gridy = 0;
			gbc3.insets = new Insets(2, 2, 2, 10);
			gbc2.gridx = 4;
			gbc2.gridy = 0;
			gbc2.weightx = 1.0;
			gbc2.insets = new Insets(2, 2, 2, 5);
			gbc2.anchor = GridBagConstraints.WEST;

			gbc9.gridx = 0;
			gbc9.gridy = 1;
			gbc9.anchor = GridBagConstraints.WEST;
			gbc9.insets = new Insets(2, 2, 2, 50);

			gbc9.anchor = GridBagConstraints.WEST;

			gbc4.gridx = 1;
			gbc4.gridy = 1;
			gbc4.anchor = GridBagConstraints.WEST;
			gbc4.insets = new Insets(2, 2, 2, 10);

			gbc1.gridx = 2;
			gbc1.gridy = 1;
			gbc1.weightx = 1.0;
			gbc1.anchor = GridBagConstraints.WEST;
			gbc1.insets = new Insets(2, 2, 2, 10);
			gbc5.gridx = 3;
			gbc5.gridy = 1;
			gbc5.anchor = GridBagConstraints.WEST;
			gbc5.insets = new Insets(2, 2, 2, 10);
			gbc0.gridx = 4;
			gbc0.gridy = 1;
			gbc0.weightx = 1.0;
			gbc0.anchor = GridBagConstraints.WEST;
			gbc0.insets = new Insets(2, 2, 2, 5);

			dauerPanel.add(bisLabel, gbc3);
			dauerPanel.add(steuerpflichtigLabel, gbc8);
			dauerPanel.add(vonLabel, gbc7);
			dauerPanel.add(getSteuerVonMann(), gbc6);
			dauerPanel.add(frauLabel, gbc9);
			dauerPanel.add(vonFrauLabel, gbc4);
			dauerPanel.add(getSteuerVonFrau(), gbc1);
			dauerPanel.add(bisFrauLabel, gbc5);
			dauerPanel.add(getSteuerBisFrau(), gbc0);
			dauerPanel.add(getSteuerBisMann(), gbc2);

		}
		return dauerPanel;
	}

	/**
	 * @return Returns the unterjaehrigBox.
	 */
	public CheckBox getUnterjaehrigBox() {
		if (unterjaehrigBox == null) {
			// Built lazily from labelKey and editable, so the constructor sets both before
			// buildLayout first calls this getter.
			unterjaehrigBox = new CheckBox(labelKey);
			unterjaehrigBox.setVerticalTextPosition(SwingConstants.CENTER);
			unterjaehrigBox.setEnabled(editable);
		}
		return unterjaehrigBox;
	}

	/**
	 * @return Returns the steuerVonMann.
	 */
	private DateField getSteuerVonMann() {
		if (steuerVonMann == null) {
			steuerVonMann = new DateField();
			// The period fields are disabled and borderless with black disabled text, so they read
			// as plain values; only updateDateRanges and loadValues set them.
			steuerVonMann.setEnabled(false);
			steuerVonMann.setBorder(null);
			steuerVonMann.setDisabledTextColor(Color.BLACK);
			steuerVonMann.setOpaque(false);
			InputFormat.apply(steuerVonMann, 9);
		}
		return steuerVonMann;
	}

	/**
	 * @return Returns the steuerBisMann.
	 */
	private DateField getSteuerBisMann() {
		if (steuerBisMann == null) {
			steuerBisMann = new DateField();
			steuerBisMann.setEnabled(false);
			steuerBisMann.setBorder(null);
			steuerBisMann.setDisabledTextColor(Color.BLACK);
			steuerBisMann.setOpaque(false);
			InputFormat.apply(steuerBisMann, 9);
		}
		return steuerBisMann;
	}

	/**
	 * @return Returns the steuerVonFrau.
	 */
	private DateField getSteuerVonFrau() {
		if (steuerVonFrau == null) {
			steuerVonFrau = new DateField();
			steuerVonFrau.setEnabled(false);
			steuerVonFrau.setBorder(null);
			steuerVonFrau.setDisabledTextColor(Color.BLACK);
			steuerVonFrau.setOpaque(false);
			InputFormat.apply(steuerVonFrau, 9);
		}
		return steuerVonFrau;
	}

	/**
	 * @return Returns the steuerBisFrau.
	 */
	private DateField getSteuerBisFrau() {
		if (steuerBisFrau == null) {
			steuerBisFrau = new DateField();
			steuerBisFrau.setEnabled(false);
			steuerBisFrau.setBorder(null);
			steuerBisFrau.setDisabledTextColor(Color.BLACK);
			steuerBisFrau.setOpaque(false);
			InputFormat.apply(steuerBisFrau, 9);
		}
		return steuerBisFrau;
	}

	/**
	 * @return Returns the spacerPanel.
	 */
	private BasePanel getSpacerPanel() {
		if (spacerPanel == null) {
			spacerPanel = new BasePanel();
			spacerPanel.setLayout(new GridBagLayout());
			spacerPanel.setOpaque(false);
		}
		return spacerPanel;
	}

	/**
	 * @return Returns the mannPanel.
	 */
	private BasePanel getMannEreignisPanel() {
		if (mannPanel == null) {
			mannPanel = new BasePanel();
			mannPanel.setLayout(new GridBagLayout());
			mannPanel.setOpaque(false);
			mannPanel.setBorder(BorderFactory.createTitledBorder(
							null,
							ch.talterio.jfw.TextResources.getInstance().getText("_UnterjaehrigkeitSteuerpflichtige(r)"),
							  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			ereignis1Label = new TextLabel("_UnterjaehrigkeitEreignis1");
			amLabel = new TextLabel("_UnterjaehrigkeitAm");
			ereignis2Label = new TextLabel("_UnterjaehrigkeitEreignis2");
			am2Label = new TextLabel("_UnterjaehrigkeitAm");

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagConstraints gbc2 = new GridBagConstraints();
			GridBagConstraints gbc3 = new GridBagConstraints();
			GridBagConstraints gbc4 = new GridBagConstraints();
			GridBagConstraints gbc5 = new GridBagConstraints();
			GridBagConstraints gbc6 = new GridBagConstraints();
			GridBagConstraints gbc7 = new GridBagConstraints();
			GridBagConstraints gbc8 = new GridBagConstraints();
			// Two rows, event 1 and event 2, each with label, stretching combo, "am" label and
			// date field.
			gbc7.gridx = 0;
			gbc7.gridy = 0;
			gbc7.anchor = GridBagConstraints.WEST;
			gbc7.insets = new Insets(2, 2, 2, 7);
			gbc8.weightx = 1.0d;
			gbc8.fill = GridBagConstraints.HORIZONTAL;
			gbc8.gridx = 1;
			gbc8.gridy = 0;
			gbc8.insets = new Insets(2, 2, 2, 15);
			gbc8.anchor = GridBagConstraints.WEST;

			gbc6.gridx = 2;
			gbc6.gridy = 0;
			gbc6.anchor = GridBagConstraints.WEST;
			gbc6.insets = new Insets(2, 2, 2, 7);
			gbc5.gridx = 3;
			gbc5.gridy = 0;
			gbc5.fill = GridBagConstraints.HORIZONTAL;
			gbc5.anchor = GridBagConstraints.WEST;
			gbc5.insets = new Insets(2, 2, 2, 5);

			gbc4.gridx = 0;
			gbc4.gridy = 1;
			gbc4.anchor = GridBagConstraints.WEST;
			gbc4.insets = new Insets(2, 2, 2, 7);
			gbc3.gridx = 1;
			gbc3.gridy = 1;
			gbc3.weightx = 1.0d;
			gbc3.fill = GridBagConstraints.HORIZONTAL;
			gbc3.anchor = GridBagConstraints.WEST;
			gbc3.insets = new Insets(2, 2, 2, 15);
			gbc2.gridx = 2;
			gbc2.gridy = 1;
			gbc2.anchor = GridBagConstraints.WEST;
			gbc2.insets = new Insets(2, 2, 2, 7);
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 5);

			mannPanel.add(ereignis1Label, gbc7);
			mannPanel.add(getEreignis1Art(), gbc8);
			mannPanel.add(amLabel, gbc6);
			mannPanel.add(getEreignis1Datum(), gbc5);
			mannPanel.add(ereignis2Label, gbc4);
			mannPanel.add(getEreignis2Art(), gbc3);
			mannPanel.add(am2Label, gbc2);
			mannPanel.add(getEreignis2Datum(), gbc);
		}
		return mannPanel;
	}

	/**
	 * @return Returns the frauPanel.
	 */
	private BasePanel getFrauEreignisPanel() {
		if (frauPanel == null) {
			frauPanel = new BasePanel();
			frauPanel.setLayout(new GridBagLayout());
			frauPanel.setOpaque(false);
			frauPanel.setBorder(BorderFactory.createTitledBorder(
							null,
							ch.talterio.jfw.TextResources.getInstance().getText("_UnterjaehrigkeitSteuerpflichtigeEhefrau"),
							  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			frauEreignis1Label = new TextLabel("_UnterjaehrigkeitEreignis1");
			frauAmLabel = new TextLabel("_UnterjaehrigkeitAm");
			frauEreignis2Label = new TextLabel("_UnterjaehrigkeitEreignis2");
			frauAm2Label = new TextLabel("_UnterjaehrigkeitAm");

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagConstraints gbc2 = new GridBagConstraints();
			GridBagConstraints gbc3 = new GridBagConstraints();
			GridBagConstraints gbc4 = new GridBagConstraints();
			GridBagConstraints gbc5 = new GridBagConstraints();
			GridBagConstraints gbc6 = new GridBagConstraints();
			GridBagConstraints gbc7 = new GridBagConstraints();
			GridBagConstraints gbc8 = new GridBagConstraints();
			// Same grid as the taxpayer's panel, with event 1 in row 0 and event 2 in row 1.
			gbc8.gridx = 0;
			gbc8.gridy = 0;
			gbc8.anchor = GridBagConstraints.WEST;
			gbc8.insets = new Insets(2, 2, 2, 7);
			gbc5.gridx = 1;
			gbc5.gridy = 0;
			gbc5.weightx = 1.0d;
			gbc5.fill = GridBagConstraints.HORIZONTAL;
			gbc5.anchor = GridBagConstraints.WEST;
			gbc5.insets = new Insets(2, 2, 2, 15);

			gbc6.gridx = 2;
			gbc6.gridy = 0;
			gbc6.anchor = GridBagConstraints.WEST;
			gbc6.insets = new Insets(2, 2, 2, 7);
			gbc2.gridx = 3;
			gbc2.gridy = 0;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.anchor = GridBagConstraints.WEST;
			gbc2.insets = new Insets(2, 2, 2, 5);

			gbc3.gridx = 0;
			gbc3.gridy = 1;
			gbc3.anchor = GridBagConstraints.WEST;
			gbc3.insets = new Insets(2, 2, 2, 7);

			gbc4.gridx = 1;
			gbc4.gridy = 1;
			gbc4.weightx = 1.0d;
			gbc4.fill = GridBagConstraints.HORIZONTAL;
			gbc4.anchor = GridBagConstraints.WEST;
			gbc4.insets = new Insets(2, 2, 2, 15);
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 7);
			gbc7.gridx = 3;
			gbc7.gridy = 1;
			gbc7.fill = GridBagConstraints.HORIZONTAL;
			gbc7.anchor = GridBagConstraints.WEST;
			gbc7.insets = new Insets(2, 2, 2, 5);

			frauPanel.add(frauEreignis1Label, gbc8);
			frauPanel.add(getFrauEreignis1Art(), gbc5);
			frauPanel.add(frauAmLabel, gbc6);
			frauPanel.add(getFrauEreignis1Datum(), gbc2);
			frauPanel.add(frauEreignis2Label, gbc3);
			frauPanel.add(getFrauEreignis2Art(), gbc4);
			frauPanel.add(frauAm2Label, gbc);
			frauPanel.add(getFrauEreignis2Datum(), gbc7);
		}
		return frauPanel;
	}


	private MasterDataDialog getStammdaten() {
		return dialog;
	}

	/**
	 * @return Returns the ereignis1Art.
	 */
	public CodeComboBox getEreignis1Art() {
		if (ereignis1Art == null) {
			ereignis1Art = new CodeComboBox();
			// Combos start enabled only when the panel is editable; updateFieldStates later sets
			// their state for tax types 1 and 4.
			ereignis1Art.setEnabled(editable);
		}
		return ereignis1Art;
	}

	/**
	 * @return Returns the ereignis1Datum.
	 */
	private DateField getEreignis1Datum() {
		if (ereignis1Datum == null) {
			ereignis1Datum = new DateField();
			ereignis1Datum.setEnabled(editable);
			// Leaving the event 1 date re-derives the year, the periods and the dependent page
			// view, since this date drives both year and start.
			ereignis1Datum.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {

					updateSteuerjahr();
					updateDateRanges();
					applyArtRules();

				}
			});
			ereignis1Datum.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					// Enter commits the typed text to the field's value, so reads that follow see
					// the new date.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						ereignis1Datum.commitInput();
					}

				}

				public void keyReleased(KeyEvent e) {
				}

				public void keyTyped(KeyEvent e) {
				}
			});
			InputFormat.apply(ereignis1Datum, 9);
		}
		return ereignis1Datum;
	}

	/**
	 * @return Returns the ereignis2Art.
	 */
	public CodeComboBox getEreignis2Art() {
		if (ereignis2Art == null) {
			ereignis2Art = new CodeComboBox();
			ereignis2Art.setEnabled(editable);
		}
		return ereignis2Art;
	}

	/**
	 * @return Returns the ereignis2Datum.
	 */
	private DateField getEreignis2Datum() {
		if (ereignis2Datum == null) {
			ereignis2Datum = new DateField();
			ereignis2Datum.setEnabled(editable);
			// The event 2 date only affects the period ends, so only the ranges are recomputed.
			ereignis2Datum.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateDateRanges();

				}
			});
			ereignis2Datum.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						ereignis2Datum.commitInput();
					}

				}

				public void keyReleased(KeyEvent e) {
				}

				public void keyTyped(KeyEvent e) {
				}
			});
			InputFormat.apply(ereignis2Datum, 9);
		}
		return ereignis2Datum;
	}

	/**
	 * @return Returns the steuerPanel.
	 */
	private BasePanel getSteuerPanel() {
		if (steuerPanel == null) {
			steuerPanel = new BasePanel();
			steuerPanel.setLayout(new GridBagLayout());
			steuerPanel.setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagConstraints gbc2 = new GridBagConstraints();
			// The spacer spans both rows and takes the extra width (weight 1.5, fill both),
			// keeping the period panel at its preferred size on the left.
			gbc2.gridx = 1;
			gbc2.gridy = 0;
			gbc2.gridheight = 2;
			gbc2.weightx = 1.5d;
			gbc2.fill = GridBagConstraints.BOTH;

			gbc.gridx = 0;
			gbc.gridy = 1;
			steuerPanel.add(getDauerPanel(), gbc);
			steuerPanel.add(getSpacerPanel(), gbc2);

		}
		return steuerPanel;
	}

	/**
	 * @return Returns the frauEreignis1Art.
	 */
	public CodeComboBox getFrauEreignis1Art() {
		if (frauEreignis1Art == null) {
			frauEreignis1Art = new CodeComboBox();
			frauEreignis1Art.setEnabled(editable);
		}
		return frauEreignis1Art;
	}

	/**
	 * @return Returns the frauEreignis1Datum.
	 */
	private DateField getFrauEreignis1Datum() {
		if (frauEreignis1Datum == null) {
			frauEreignis1Datum = new DateField();
			frauEreignis1Datum.setEnabled(editable);
			// Same handling as the taxpayer's event 1 date; updateSteuerjahr uses this date when
			// the taxpayer's is empty.
			frauEreignis1Datum.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {

					updateSteuerjahr();
					updateDateRanges();
					applyArtRules();

				}
			});
			frauEreignis1Datum.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						frauEreignis1Datum.commitInput();
					}

				}

				public void keyReleased(KeyEvent e) {
				}

				public void keyTyped(KeyEvent e) {
				}
			});
			InputFormat.apply(frauEreignis1Datum, 9);
		}
		return frauEreignis1Datum;
	}

	/**
	 * @return Returns the frauEreignis2Art.
	 */
	public CodeComboBox getFrauEreignis2Art() {
		if (frauEreignis2Art == null) {
			frauEreignis2Art = new CodeComboBox();
			frauEreignis2Art.setEnabled(editable);
		}
		return frauEreignis2Art;
	}

	/**
	 * @return Returns the frauEreignis2Datum.
	 */
	private DateField getFrauEreignis2Datum() {
		if (frauEreignis2Datum == null) {
			frauEreignis2Datum = new DateField();
			frauEreignis2Datum.setEnabled(editable);
			// Like the taxpayer's event 2 date, only the period ends depend on it.
			frauEreignis2Datum.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateDateRanges();

				}
			});
			frauEreignis2Datum.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						frauEreignis2Datum.commitInput();
					}

				}

				public void keyReleased(KeyEvent e) {
				}

				public void keyTyped(KeyEvent e) {
				}
			});
			InputFormat.apply(frauEreignis2Datum, 9);
		}
		return frauEreignis2Datum;
	}

	private AttachmentTypes getBaseFilter() {

		if (baseFilter == null) {

			baseFilter = new AttachmentTypes();
			// Key 0 alone; combos switched off by the checkbox, or waiting for a fitting event 1
			// code, get this filter.
			baseFilter.add(ereignisKeys.getFromKey(0));

		}
		return baseFilter;
	}

	private AttachmentTypes getEreignisKeys() {
		if (ereignisKeys == null) {
			// Loaded once from the code tables of AppContext and reused by every filter.
			ereignisKeys = AppContext.getInstance().getCodeTables().getCodeList("EreignisUnterjaehrig");
		}
		return ereignisKeys;
	}

	/**
	 * Taxpayer's event 1 under tax type 1 without the special kind.
	 */
	private AttachmentTypes getFullFilter() {

		if (fullFilter == null) {
			fullFilter = new AttachmentTypes();
			fullFilter.add(ereignisKeys.getFromKey(0));
			fullFilter.add(ereignisKeys.getFromKey(1));
			fullFilter.add(ereignisKeys.getFromKey(2));
			fullFilter.add(ereignisKeys.getFromKey(3));
			fullFilter.add(ereignisKeys.getFromKey(6));

		}

		return fullFilter;

	}

	/**
	 * Both partners' event 1 under tax type 1 with the special kind.
	 */
	private AttachmentTypes getPartialFilter() {

		if (partialFilter == null) {
			partialFilter = new AttachmentTypes();
			partialFilter.add(ereignisKeys.getFromKey(0));
			partialFilter.add(ereignisKeys.getFromKey(1));
			partialFilter.add(ereignisKeys.getFromKey(2));
			partialFilter.add(ereignisKeys.getFromKey(3));
		}

		return partialFilter;

	}

	/**
	 * Event 2 under tax type 1; key 1 is not offered.
	 */
	private AttachmentTypes getNarrowFilter() {
		if (narrowFilter == null) {

			narrowFilter = new AttachmentTypes();
			narrowFilter.add(ereignisKeys.getFromKey(0));

			narrowFilter.add(ereignisKeys.getFromKey(2));
			narrowFilter.add(ereignisKeys.getFromKey(3));

		}
		return narrowFilter;
	}

	/**
	 * Wife's event 1 under tax type 4 with the special kind.
	 */
	private AttachmentTypes getMinimalFilter() {
		if (minimalFilter == null) {
			minimalFilter = new AttachmentTypes();
			minimalFilter.add(ereignisKeys.getFromKey(0));

			minimalFilter.add(ereignisKeys.getFromKey(3));

		}
		return minimalFilter;
	}

	/**
	 * Taxpayer's event 1 under tax type 4 without the special kind.
	 */
	private AttachmentTypes getExtendedFilter() {
		if (extendedFilter == null) {
			extendedFilter = new AttachmentTypes();
			extendedFilter.add(ereignisKeys.getFromKey(0));

			extendedFilter.add(ereignisKeys.getFromKey(3));
			extendedFilter.add(ereignisKeys.getFromKey(6));
			extendedFilter.add(ereignisKeys.getFromKey(7));
			extendedFilter.add(ereignisKeys.getFromKey(8));
			extendedFilter.add(ereignisKeys.getFromKey(9));
			extendedFilter.add(ereignisKeys.getFromKey(10));
		}
		return extendedFilter;
	}

	/**
	 * Taxpayer's event 1 under tax type 4 with the special kind.
	 */
	private AttachmentTypes getLateFilter() {
		if (lateFilter == null) {
			lateFilter = new AttachmentTypes();
			lateFilter.add(ereignisKeys.getFromKey(0));

			lateFilter.add(ereignisKeys.getFromKey(3));
			lateFilter.add(ereignisKeys.getFromKey(7));
			lateFilter.add(ereignisKeys.getFromKey(8));
			lateFilter.add(ereignisKeys.getFromKey(9));
			lateFilter.add(ereignisKeys.getFromKey(10));

		}
		return lateFilter;
	}

	/**
	 * Taxpayer's event 2 under tax type 4.
	 */
	private AttachmentTypes getStrictFilter() {
		if (strictFilter == null) {
			strictFilter = new AttachmentTypes();
			strictFilter.add(ereignisKeys.getFromKey(0));

			strictFilter.add(ereignisKeys.getFromKey(3));
			strictFilter.add(ereignisKeys.getFromKey(8));
		}
		return strictFilter;
	}

	private void applyArtRules() {

		// The stored MDT_NArt chooses which dependent view is refreshed: 3 refreshes the ancillary
		// page, and any other value refreshes the income panel of the period page.
		int art = accessor.getIntField("MDT_NArt");

		switch (art) {
		case 3:
			getStammdaten().getAncillaryPage().refreshView();
			break;
		default:
			getStammdaten().getPeriodPage().getIncomePanel().refreshView();
			break;
		}
	}

	private int getSteuerjahr() {
		return steuerjahr;
	}

	private void updateSteuerjahr() {
		// For example, with no taxpayer event date and a wife event 1 dated in 2021 the year
		// becomes 2021; with neither date it stays the current year. The result is also passed to
		// the dialog.
		int jahr = ProductConstants.CURRENT_YEAR;
		if (getEreignis1Datum().getDate()!= null) {

			jahr = PathUtil.toCalendar(getEreignis1Datum().getDate()).getYear();

		} else if (getFrauEreignis1Datum().getDate()!= null) {

			jahr = PathUtil.toCalendar(getFrauEreignis1Datum().getDate()).getYear();

		}

		steuerjahr = jahr;
		getStammdaten().setYear(steuerjahr);

	}

	/** Loads the stored values; data taken over from the previous year starts empty (reset). */
	public void setTakenOver(boolean takenOver) {
		// takenOver is passed as reset, so true skips the stored values and only fills in default
		// periods when the taxpayer start is empty.
		loadValues(takenOver);
	}
}
