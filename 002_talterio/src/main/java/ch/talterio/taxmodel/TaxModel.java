package ch.talterio.taxmodel;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.JstAbstractTaxElement;
import ch.talterio.jastine.model.TextField;

/**
 * The tax model of the gr.jur program (registered by Start through ModelSetup): the forms the
 * program names (HA-HE, SB, FR, VV, PN, KF, LA) and the element group "StaticElements" with the
 * MDT_* fields of the declaration's head data. Field kinds follow the names: MDT_C* text,
 * MDT_D* date, MDT_N* and MDT_B* number (yes/no fields hold 0 or 1). Saved and read as Xml.
 */
public class TaxModel extends AbstractTaxModelXml {

	/** Tax year of this model. */
	public static final int TAX_YEAR = 2021;

	/** Codes of the model's forms. */
	public static final String[] FORMS = { "HA", "HB", "HC", "HD", "HE", "SB", "FR", "VV", "PN", "KF", "LA" };

	/** Fields of the group StaticElements. */
	public static final String[] STATIC_FIELDS = { "MDT_BAusTestMigration", "MDT_BBankkonto",
			"MDT_BGesellschaftOhneGeschaeft", "MDT_BIdeellerZweck", "MDT_BImmobilienGesellschaft", "MDT_BKoerperschaft",
			"MDT_BKontoaenderungJ", "MDT_BKontoaenderungN", "MDT_BPasswort", "MDT_BPostkonto", "MDT_BRueckSeparat",
			"MDT_BRueckVertreter", "MDT_BUebernommen", "MDT_BZweigniederlassungAndKT", "MDT_BZweigniederlassungAusland",
			"MDT_BZweigniederlassungGR", "MDT_CAdresse1", "MDT_CAdresse2", "MDT_CAdresse3", "MDT_CAdresse4",
			"MDT_CAdresse5", "MDT_CBarcodeFileName", "MDT_CBetreff1", "MDT_CBetreff2", "MDT_CBetreff3", "MDT_CBetreff4",
			"MDT_CEinzureichenBis", "MDT_CEinzureichenBisNurDatum", "MDT_CFirmaGenaueBezeichnung1",
			"MDT_CFirmaGenaueBezeichnung2", "MDT_CFirmaNr", "MDT_CGemeinde", "MDT_CGemeindeFraktion",
			"MDT_CHauptsitzAdresse2", "MDT_CIBAN", "MDT_CKantonHauptsitz", "MDT_CKontoinhaber", "MDT_CLandHauptsitz",
			"MDT_CLandPostAdr", "MDT_CName", "MDT_CName1", "MDT_CName2", "MDT_CNameBank", "MDT_CNamePostAdr",
			"MDT_CNamePostAdr2", "MDT_COrganAdresse1", "MDT_COrganAdresse2", "MDT_COrganAdresse3", "MDT_COrganAdresse4",
			"MDT_COrganEmail1", "MDT_COrganEmail2", "MDT_COrganEmail3", "MDT_COrganEmail4", "MDT_COrganName1",
			"MDT_COrganName2", "MDT_COrganName3", "MDT_COrganName4", "MDT_COrganNameAdresse1", "MDT_COrganNameAdresse2",
			"MDT_COrganNameAdresse3", "MDT_COrganNameAdresse4", "MDT_COrganTelefon1", "MDT_COrganTelefon2",
			"MDT_COrganTelefon3", "MDT_COrganTelefon4", "MDT_COrtBank", "MDT_COrtHauptsitz", "MDT_COrtPostAdr",
			"MDT_CPlzHauptsitz", "MDT_CPlzPostAdr", "MDT_CPrivateNotize", "MDT_CRegNr", "MDT_CRegNrUnformatiert",
			"MDT_CRueckfrageAdr1", "MDT_CRueckfrageAdr2", "MDT_CRueckfrageAdr3", "MDT_CRueckfrageAdr4",
			"MDT_CRueckfrageTel", "MDT_CStrasseHauptsitz", "MDT_CStrassePostAdr", "MDT_CTaxDisplayName",
			"MDT_CTransaktionsnummer", "MDT_CVERTR_ADR1", "MDT_CVertreterAdr1", "MDT_CVertreterAdr2",
			"MDT_CVertreterAdr3", "MDT_CVertreterAdrOrt", "MDT_CVertreterAdrPLZ", "MDT_CVertreterEMail",
			"MDT_CVertreterFax", "MDT_CVertreterTel", "MDT_CVorname", "MDT_CZusatzHauptsitz", "MDT_CZusatzPostAdr",
			"MDT_DGeschaeftsjahrBeginn", "MDT_DGeschaeftsjahrEnde", "MDT_DGeschaeftsjahrEndePerueb", "MDT_DGruendung",
			"MDT_DMut", "MDT_DSterkAbgeschlossen", "MDT_DSteuerpflichtBisEffektiv", "MDT_DSteuerpflichtVonEffektiv",
			"MDT_D_AutosaveRestored", "MDT_NAnzahlBeilagen", "MDT_NArt", "MDT_NJahr" };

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

	/** The group StaticElements: the fields outside the forms, as the program's dialogs read them. */
	static class StaticGroup extends Group implements ch.talterio.jastine.element.StaticElementList {
		StaticGroup(Element2 parent, String key) {
			super(parent, key);
		}
	}

	public TaxModel() {
		super();
	}

	/** Builds the forms and the static elements. */
	@Override
	public void initialize() {
		DefaultFormModel forms = new DefaultFormModel();
		// the guide (Wegleitung) of the tax year in the language of the forms
		boolean italian = java.util.Locale.ITALIAN.getLanguage().equals(java.util.Locale.getDefault().getLanguage());
		forms.setWegleitungUrl(TaxModel.class.getResource(italian ? "daten/Wegleitung_i.pdf" : "daten/Wegleitung_d.pdf"));
		setOwner(forms);
		setYear(TAX_YEAR);
		setCountryCode("GR");
		for (int i = 0; i < FORMS.length; i++) {
			new Group(this, FORMS[i]);
		}
		Group statics = new StaticGroup(this, "StaticElements");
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

	/** Runs a calculation round over all elements. */
	public void recalculate() {
		refreshChildren();
	}
}
