package ch.talterio.model;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.JstAbstractTaxElement;
import ch.talterio.jastine.model.TextField;

/**
 * The tax model of the vs.nat program (registered by Start through BeanRegistry): the forms the
 * program names (HA, HB, HC, VV, RK, CC, BE, PN, KIP) and the element group "StaticElements" with
 * the MDT_* fields of the declaration's head data. Field kinds follow the names: MDT_C* text,
 * MDT_D* date, MDT_N* and MDT_B* number (yes/no fields hold 0 or 1). Saved and read as Xml.
 */
public class TaxModel extends AbstractTaxModelXml {

	/** Tax year of this model. */
	public static final int TAX_YEAR = 2019;

	/** Codes of the model's forms. */
	public static final String[] FORMS = { "HA", "HB", "HC", "VV", "RK", "CC", "BE", "PN", "KIP" };

	/** Fields of the group StaticElements. */
	public static final String[] STATIC_FIELDS = { "MDT_BBelegeInternetJa", "MDT_BBelegeWertschriftenInternetJa", "MDT_BKonkubinat", "MDT_BMitSaeule2",
			"MDT_BMitSaeule2Ehep", "MDT_BMitarbeitImBetrieb", "MDT_BUebernommen", "MDT_CAdresse1", "MDT_CAhvNrEhepNeu",
			"MDT_CAhvNrNeu", "MDT_CDossierNr", "MDT_CLand", "MDT_CMaedchenName", "MDT_CMail", "MDT_CName",
			"MDT_CNameEhep", "MDT_COrt", "MDT_CPlz", "MDT_CPrivateNotiz", "MDT_CSachbearbeiter",
			"MDT_CSachbearbeiterLastYear", "MDT_CSteuerNummerWohnsitz", "MDT_CSteuerpflNr", "MDT_CSteuerpflNrBarcode",
			"MDT_CStrasse", "MDT_CTelefonNummer", "MDT_CUebermittlungsResultat", "MDT_CVorname", "MDT_CVornameEhep", "MDT_CZusatz",
			"MDT_DGeburtsdatum", "MDT_DGeburtsdatumEhep", "MDT_DSterkAbgeschlossen", "MDT_DZivilstandAb",
			"MDT_D_AutosaveRestored", "MDT_NArt", "MDT_NCountQRPages", "MDT_NGemeindeNr", "MDT_NSteuerJahr",
			"MDT_NWohnsitzKanton", "MDT_NZivilstand" };

	/** A group of elements (a form, the static elements). */
	static class Group extends JstAbstractTaxElement {
		Group(Element2 parent, String key) {
			super(parent, key);
		}

		/** A group holds no value of its own: nothing to update. */
		@Override
		public void update(java.util.Observable o, Object arg) {
		}
	}

	public TaxModel() {
		super();
	}

	/** Builds the forms and the static elements. */
	@Override
	public void initialize() {
		setOwner(new DefaultFormModel());
		setYear(TAX_YEAR);
		setCountryCode("VS");
		for (int i = 0; i < FORMS.length; i++) {
			new Group(this, FORMS[i]);
		}
		Group statics = new Group(this, "StaticElements");
		for (int i = 0; i < STATIC_FIELDS.length; i++) {
			String id = STATIC_FIELDS[i];
			if (id.startsWith("MDT_C")) {
				new TextField(this, statics, id);
			} else if (id.startsWith("MDT_D")) {
				new DateField(this, statics, id);
			} else {
				new DecimalField(this, statics, id);
			}
		}
	}
}
