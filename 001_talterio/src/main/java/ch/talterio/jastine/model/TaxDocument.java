package ch.talterio.jastine.model;

import ch.talterio.jfw.state.DirtyListener;
import ch.talterio.jfw.swing.FormListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tax model of gr.nat (natural persons): TaxManager creates it ({@code setTaxModelClass}) and
 * it is the document the program works on ({@code Controller.getDocument()}).
 */
public class TaxDocument extends DefaultTaxModel implements FormRoot {

	/**
	 * The forms of the return (main forms HA, HB, HC, KA; tax calculation SB, representation VV, private note PN;
	 * transmission protocol QA, receipt QZ and cover page DB of the upload; and the forms the Forms menu lists
	 * for the declaration types).
	 */
	static final String[] FORMS = {"HA", "HB", "HC", "KA", "SB", "VV", "PN", "QA", "QZ", "DB", "BA", "BB", "BE",
		"BW", "CB", "CD", "CF", "CH", "CJ", "CL", "FB", "FD", "FF", "GE", "HELP_C", "HELP_F", "HELP_W", "LA", "LB",
		"LDU", "RA", "RB", "SA"};

	/** Navigation sequence and main form of each declaration type (A resident, B other canton, C abroad, E inheritance). */
	static final String[][] SEQUENCES = {{"Navigationssequenz_1A", "HA"}, {"Navigationssequenz_1B", "HB"},
		{"Navigationssequenz_1C", "HC"}, {"Navigationssequenz_1E", "KA"}};

	/**
	 * The fields outside the forms (group StaticElements) the program reads and writes; the prefix
	 * after MDT_ gives the kind: C text, D date, N number, B yes/no (a number 0 or 1).
	 */
	static final String[] STATIC_FIELDS = {
		"MDT_BAusTestMigration", "MDT_BBankkonto", "MDT_BKonkubinat", "MDT_BKontoaenderungJ",
		"MDT_BKontoaenderungN", "MDT_BPasswort", "MDT_BPostkonto", "MDT_BRueckSeparat", "MDT_BRueckStpfl",
		"MDT_BRueckVertreter", "MDT_BSelbstJa", "MDT_BSelbstJaFrau", "MDT_BSelbstNein", "MDT_BSelbstNeinFrau",
		"MDT_BSex", "MDT_BUebernommen", "MDT_BUnterjaehrig", "MDT_BUnterjaehrig1", "MDT_CAHVNrFrau",
		"MDT_CAdresse1", "MDT_CAdresse2", "MDT_CAdresse3", "MDT_CAdresse4", "MDT_CAdresse5", "MDT_CArbeitgeber",
		"MDT_CArbeitgeberFrau", "MDT_CBeruf", "MDT_CBerufFrau", "MDT_CBetreff1", "MDT_CBetreff2", "MDT_CBetreff3",
		"MDT_CEGArt", "MDT_CEGGruendung", "MDT_CEGSitz1", "MDT_CEGSitz2", "MDT_CEGSitz3", "MDT_CEinzureichenBis",
		"MDT_CEinzureichenBisNurDatum", "MDT_CEmail", "MDT_CEmailFrau", "MDT_CGemeinde", "MDT_CGemeindeFraktion",
		"MDT_CIBAN", "MDT_CInhaber", "MDT_CInhaberFrau", "MDT_CKontoinhaber", "MDT_CLetzterWohnsitz", "MDT_CName",
		"MDT_CName1", "MDT_CName2", "MDT_CNameBank", "MDT_CNameFrau", "MDT_CNameFrau1", "MDT_CNameFrau2",
		"MDT_CNameFrauKonkubinat", "MDT_CNameMann1", "MDT_CNameMann2", "MDT_CNewAHVNrMann", "MDT_COrt",
		"MDT_COrtBank", "MDT_COrtHauptsitz", "MDT_CPlz", "MDT_CPrivateNotize", "MDT_CRegNr",
		"MDT_CRegNrUnformatiert", "MDT_CRueckfrage", "MDT_CRueckfrage1", "MDT_CRueckfrage2", "MDT_CRueckfrage3",
		"MDT_CRueckfrage4", "MDT_CRueckfrageAdr1", "MDT_CRueckfrageAdr2", "MDT_CRueckfrageAdr3",
		"MDT_CRueckfrageAdr4", "MDT_CRueckfrageEMail", "MDT_CRueckfrageFax", "MDT_CRueckfrageTel", "MDT_CSignatur", "MDT_CStrasse",
		"MDT_CTaxDisplayName", "MDT_CTelG", "MDT_CTelGFrau", "MDT_CTelP", "MDT_CTelPFrau",
		"MDT_CTransaktionsnummer", "MDT_CTransmissionHash", "MDT_CUEGebJahr", "MDT_CVERTR_ADR1",
		"MDT_CVertreterAdr1", "MDT_CVertreterAdr2", "MDT_CVertreterAdr3", "MDT_CVertreterAdr4",
		"MDT_CVertreterEMail", "MDT_CVertreterFax", "MDT_CVertreterTel", "MDT_CVorname", "MDT_CVornameFrau",
		"MDT_CVornameFrauKonkubinat", "MDT_CZivilstand", "MDT_CZusatz", "MDT_DEreignis1", "MDT_DEreignis1Frau",
		"MDT_DEreignis2", "MDT_DEreignis2Frau", "MDT_DGeburtsdatum", "MDT_DGeburtsdatumFrau",
		"MDT_DGeburtsdatumFrauKonkubinat", "MDT_DMut", "MDT_DSterkAbgeschlossen", "MDT_DSteuerpflichtBis",
		"MDT_DSteuerpflichtBisEffektiv", "MDT_DSteuerpflichtBisFrau", "MDT_DSteuerpflichtVon",
		"MDT_DSteuerpflichtVonFrau", "MDT_DTodestag", "MDT_DTransmission", "MDT_DUEGeburtsdatum",
		"MDT_D_AutosaveRestored", "MDT_NART", "MDT_NAnzTageSteuerpflicht", "MDT_NAnzTageSteuerpflichtFrau",
		"MDT_NAnzahlBeilagen", "MDT_NAnzahlQRBeilagen", "MDT_NAnzahlSeitenQRBeilagen", "MDT_NArt", "MDT_NBFSNr",
		"MDT_NBeschGrad", "MDT_NBeschGradFrau", "MDT_NEreignis1", "MDT_NEreignis1Frau", "MDT_NEreignis2",
		"MDT_NEreignis2Frau", "MDT_NGemeindeKey", "MDT_NGemeindeNr", "MDT_NJahr", "MDT_NKanton", "MDT_NKonfession",
		"MDT_NKonfessionFrau", "MDT_NLand", "MDT_NSofTaxJahr", "MDT_NZivilstand", "MDT_NZivilstandEx"
	};

	/** The program's watchers of the document, told of each change. */
	private final List formListeners = new ArrayList();

	private final DirtyListener changeRelay = new DirtyListener() {
		@Override
		public void onDirty() {
			for (Iterator i = new ArrayList(formListeners).iterator(); i.hasNext();) {
				((FormListener) i.next()).documentChanged();
			}
		}

		@Override
		public void onClean() {
		}
	};

	public TaxDocument() {
		super();
		// the tax period of SofTax GR 2021 NP (upload: steuerjahr)
		setYear(2021);
		addListener(changeRelay);
	}

	/** Builds the plainest gr.nat model: the form classes and the group StaticElements with its fields. */
	@Override
	public void initialize() {
		DefaultFormModel forms = new DefaultFormModel();
		for (int i = 0; i < FORMS.length; i++) {
			DefaultFormClass form = new DefaultFormClass(FORMS[i]);
			form.setFormName(new FieldName(FORMS[i]));
			forms.addFormInstance(form);
		}
		// The navigation sequences of the declaration types (Start.getNavigationSequence): the main
		// form of the type, then the forms every return has.
		for (int i = 0; i < SEQUENCES.length; i++) {
			String[] codes = {SEQUENCES[i][1], "SB", "VV", "PN"};
			for (int j = 0; j < codes.length; j++) {
				forms.addFormInstance(forms.getForm(codes[j]), null, SEQUENCES[i][0]);
			}
		}
		// The print order (FormPrinter.PRINT_ORDER; upload: DataContainer): all forms.
		for (int i = 0; i < FORMS.length; i++) {
			forms.addFormInstance(forms.getForm(FORMS[i]), null, "Druckreihenfolge");
		}
		setOwner(forms);

		StaticElementGroup statics = new StaticElementGroup(this);
		for (int i = 0; i < STATIC_FIELDS.length; i++) {
			String name = STATIC_FIELDS[i];
			switch (name.charAt(4)) {
				case 'C':
					new TextField(this, statics, name);
					break;
				case 'D':
					new DateField(this, statics, name);
					break;
				default:
					new DecimalField(this, statics, name);
					break;
			}
		}
		// The attachments by type (upload: DataContainer), empty in a new return.
		new StaticTable(this, statics, "ZZZ_TblBeilageTypen", new Object[] {"ZZZ_ColNKey",
			new Object[] {"ZZZ_TblBeilageProTyp", "ZZZ_ColCKurzbezeichnung", "ZZZ_ColCDateiname"}});
	}

	public void addFormListener(FormListener listener) {
		if (!formListeners.contains(listener)) {
			formListeners.add(listener);
		}
	}

	public void removeFormListener(FormListener listener) {
		formListeners.remove(listener);
	}

	/** Shows the values of all elements anew (after forms were removed). */
	public void refresh() {
		refreshAll();
	}

	/** The order number of the return's delivery (barcode and upload head data): its transaction number, "" when none. */
	public String getOrderNumber() {
		Element2 number = getElement("StaticElements").getElement("MDT_CTransaktionsnummer");
		return number == null || number.getText() == null ? "" : number.getText();
	}
}
