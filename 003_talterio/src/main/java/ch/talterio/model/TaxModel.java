package ch.talterio.model;

import ch.talterio.jastine.model.DataTaxModel;

/**
 * The tax model of the vs.nat program (registered by Start through BeanRegistry): its forms, fields,
 * tables and sequences are the data {@code daten/model.properties} beside this class (forms HA, HB,
 * HC, VV, RK, CC, BE, PN, KIP, the cover letter BC, the receipt forms; the group "StaticElements"
 * with the MDT_* fields of the declaration's head data). Saved and read as Xml.
 */
public class TaxModel extends DataTaxModel {

	/** Tax year of this model. */
	public static final int TAX_YEAR = 2019;

	/** Codes of the model's forms the navigation lists. */
	public static final String[] FORMS = { "HA", "HB", "HC", "VV", "RK", "CC", "BE", "PN", "KIP" };

	/**
	 * The navigation and print sequences by declaration type (MDT_NArt 0 resident, 1 out of canton,
	 * 2 abroad; Start.getNavigationSequence/getPrintSequence) with the main form of the type.
	 */
	public static final String[][] SEQUENCES = { { "Navigationssequenz", "Drucksequenz", "HA" },
			{ "NavigationssequenzAusserkantonal", "DrucksequenzAusserkantonal", "HB" },
			{ "NavigationssequenzAusland", "DrucksequenzAusland", "HC" } };

	public TaxModel() {
		super();
	}

	/** Builds the forms and the static elements of the tax year. */
	@Override
	public void initialize() {
		super.initialize();
		setYear(TAX_YEAR);
		getElement(STATIC_ELEMENTS).setValue("MDT_NSteuerJahr", Double.valueOf(TAX_YEAR));
		setCountryCode("VS");
		clearChanged();
	}
}
