package ch.talterio.taxmodel;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DefaultFormClass;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.Element;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.FormRoot;
import ch.talterio.jastine.model.FormTemplate;
import ch.talterio.jastine.model.JstAbstractTaxElement;
import ch.talterio.jastine.model.PageClass;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.TextField;

/**
 * The tax model of the gr.jur program (registered by Start through ModelSetup): the forms the
 * program names (HA-HE, SB, FR, VV, PN, KF, LA) and the element group "StaticElements" with the
 * MDT_* fields of the declaration's head data. Field kinds follow the names: MDT_C* text,
 * MDT_D* date, MDT_N* and MDT_B* number (yes/no fields hold 0 or 1). Saved and read as Xml.
 */
public class TaxModel extends AbstractTaxModelXml implements FormRoot {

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

	/** The print sequence of the forms (print dialog, PDF printout, upload container). */
	public static final String PRINT_SEQUENCE = "Druckanzeige";

	/** Blank forms (print of empty forms, BlankFormsDialog): the main forms' and KF's, LA's blank pages. */
	public static final String[] BLANK_FORMS = { "HAP", "HBP", "HCP", "HDP", "HEP", "KFP", "LAP" };

	/** The navigation sequence of each kind of return (Start.getNavigationSequence): its main form, then SB, FR, VV, PN. */
	public static final String[] MAIN_FORMS = { "HA", "HB", "HC", "HD", "HE" };

	/** Fields of the forms' own groups (by form code: field names). */
	public static final String[][] FORM_FIELDS = { { "HA", "HA3_NGewinnvortrag", "HA3_NVortrag" },
			{ "FR", "FR1_DFrist" } };

	/** More fields of the group StaticElements: blank form texts, place of issue, import state. */
	public static final String[] TEXT_FIELDS = { "AU1_CAusstellungsOrt", "TXT_CBetreff", "TXT_CReg", "TXT_CFirma",
			"KB1_BFilledAutomatic" };

	/** The tables of the group StaticElements (name, then its columns). */
	public static final String[][] TABLES = {
			{ "HA4_TblVerluste", "HA4_ColNBund", "HA4_ColNKanton" },
			{ "HC4_TblVerluste", "HC4_ColNBund", "HC4_ColNKanton" },
			{ "HB1_TblGeschaeftsbetriebe", "HB1_ColCStandort", "HB1_ColCStandortPLZ", "HB1_ColBGeschaeftsbetrieb",
					"HB1_ColBLiegenschaft" },
			{ "HD1_TblGeschaeftsbetriebe", "HD1_ColCStandort", "HD1_ColCStandortPLZ", "HD1_ColBGeschaeftsbetrieb",
					"HD1_ColBLiegenschaft" },
			{ "HE1_TblGesellschafter", "HE1_ColNNr", "HE1_ColCNameAdresse", "HE1_ColNEinkProzent",
					"HE1_ColNVermProzent" },
			{ "KB1_TblSteuerausscheidung", "KB1_ColNKanton", "KB1_ColCPlz", "KB1_ColCOrt2" },
			{ "GF1_TblBeteiligungen", "GF1_ColNSpalteAAnz", "GF1_ColNSpalteAArt", "GF1_ColCSpalteB", "GF1_ColNSpalteC",
					"GF1_ColNSpalteD", "GF1_ColNSpalteG", "GF1_ColDSpalteI", "GF1_ColNSpalteL", "GF1_ColNSpalteO" },
			{ "LA1_TblLiegenschaften", "LA1_ColNKanton", "LA1_ColCPlz", "LA1_ColCOrt", "LA1_ColCStrasseNr",
					"LA1_ColCParzelleNr", "LA1_ColNArt", "LA1_ColNTyp", "LA1_ColNFlaeche", "LA1_ColNJahr",
					"LA1_ColNVermSteuerwert" } };

	/** Attachment types (code table BeilageTypen): the type table has a row per type 1..n. */
	public static final int ATTACHMENT_TYPES = 6;

	/** Columns of an attachment row (table ZZZ_TblBeilageProTyp of a type row). */
	public static final String[] ATTACHMENT_COLUMNS = { "ZZZ_ColCKurzbezeichnung", "ZZZ_ColCDateiname",
			"ZZZ_ColNKey" };

	/** Pages of the main forms (their last page ends the workflow's Forward: ForwardAction); other forms have one. */
	public static final String[][] PAGE_COUNTS = { { "HA", "4" }, { "HB", "2" }, { "HC", "4" }, { "HD", "2" }, { "HE", "5" } };

	static int pageCount(String code) {
		for (int i = 0; i < PAGE_COUNTS.length; i++) {
			if (PAGE_COUNTS[i][0].equals(code)) {
				return Integer.parseInt(PAGE_COUNTS[i][1]);
			}
		}
		return 1;
	}

	/** The pages of a form: shown and printed as {@link FormPage}. */
	static class OnePage implements FormTemplate {
		private final int pages;

		OnePage() {
			this(1);
		}

		OnePage(int pages) {
			this.pages = pages;
		}

		public int getMaxPageIndex() { return pages; }
		public int getPageCount() { return pages; }
		public PageClass getVisualPage(int index) { return new PageClass(FormPage.class.getName()); }
		public PageClass getPrintPage(int index) { return new PageClass(FormPage.class.getName()); }
		public String getPrinterClassName() { return SheetPrinter.class.getName(); }
		public int getPageCycle() { return pages; }
		public String getNumberingKey() { return null; }
		public int getFixedPageNumber() { return 0; }
		public boolean startsOnNewSheet() { return false; }
		public boolean endsSheet() { return false; }
	}

	/** A group of elements (a form, the static elements). */
	static class Group extends JstAbstractTaxElement implements Element {
		Group(Element2 parent, String key) {
			super(parent, key);
		}

		public void reset() {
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

	/** A row of a table: its cells by column name (kind by the name's prefix, as the fields). */
	static class Line extends Group implements Row {
		private boolean selected;

		Line(Element2 table, String name, String[] columns) {
			super(table, name);
			for (int i = 0; i < columns.length; i++) {
				String kind = kind(columns[i]);
				if ("C".equals(kind)) {
					new TextCell(this, columns[i]);
				} else if ("D".equals(kind)) {
					new DateCell(this, columns[i]);
				} else {
					new NumberCell(this, columns[i]);
				}
			}
		}

		public int getIndex() {
			return ((RecordTable) getParent()).indexOfRow(this);
		}

		/** True when no cell holds a value. */
		public boolean isEmpty() {
			for (java.util.Iterator i = getChildren().keySet().iterator(); i.hasNext();) {
				if (!isChildNull((String) i.next())) {
					return false;
				}
			}
			return true;
		}

		public void initialize() {
		}

		public void refreshIfEnabled() {
		}

		public void destroy() {
			dispose();
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/** A table whose rows have the given columns. */
	static class Table extends RecordTable {
		private final String[] columns;

		Table(FormRoot root, Element parent, String name, String[] columns) {
			super(root, parent, name);
			this.columns = columns;
		}

		protected Row createRowNamed(String name) {
			return new Line(this, name, columns);
		}
	}

	/** The attachment types (ZZZ_TblBeilageTypen): one row per type with its key and its attachments. */
	static class TypeTable extends RecordTable {
		TypeTable(FormRoot root, Element parent) {
			super(root, parent, "ZZZ_TblBeilageTypen");
		}

		protected Row createRowNamed(String name) {
			Line row = new Line(this, name, new String[] { "ZZZ_ColNKey" });
			new Table((FormRoot) getFormRoot(), row, "ZZZ_TblBeilageProTyp", ATTACHMENT_COLUMNS);
			return row;
		}
	}

	/** The kind of a column or field by its name (X_ColC.../X_C... text, D date, else number). */
	static String kind(String column) {
		return column.replaceFirst("^[A-Z0-9]+_(Col)?", "").substring(0, 1);
	}

	/** Cells of a table row (text, date, number). */
	static class TextCell extends TextField implements Element, ch.talterio.jastine.model.CellValue {
		TextCell(Element2 row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	static class DateCell extends DateField implements Element, ch.talterio.jastine.model.CellValue {
		DateCell(Element2 row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	static class NumberCell extends DecimalField implements Element, ch.talterio.jastine.model.CellValue {
		NumberCell(Element2 row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	/** A text whose preset wording is the program text of its name in the language the forms are printed in. */
	static class LocalizedText extends TextField implements ch.talterio.doc.fields.LocalizedField {
		LocalizedText(TaxModel model, Element2 parent, String name) {
			super(model, parent, name);
		}

		public void localize(ch.talterio.jfw.Translator translator) {
			applyValue(translator.translate("_" + getName()));
		}
	}

	/** The registration number without format (MDT_CRegNrUnformatiert): digits, read as a number by the upload. */
	static class DigitsText extends TextField {
		DigitsText(TaxModel model, Element2 parent, String name) {
			super(model, parent, name);
		}

		/** The digits as a number; 0 when empty or not a number. */
		@Override
		public long getLongValue() {
			String text = getStringValue();
			try {
				return text == null ? 0 : Long.parseLong(text.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** Adds a field whose kind follows its name (X_C... text, X_D... date, else number). */
	private void addField(Element2 group, String name) {
		String kind = kind(name);
		if ("C".equals(kind)) {
			new TextField(this, group, name);
		} else if ("D".equals(kind)) {
			new DateField(this, group, name);
		} else {
			new DecimalField(this, group, name);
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
			DefaultFormClass form = new DefaultFormClass(FORMS[i], new OnePage(pageCount(FORMS[i])));
			form.setType(FORMS[i]);
			form.setXmlName(FORMS[i]);
			forms.addFormInstance(form);
			forms.addFormInstance(form, null, PRINT_SEQUENCE);
			Group group = new Group(this, FORMS[i]);
			for (int j = 0; j < FORM_FIELDS.length; j++) {
				if (FORM_FIELDS[j][0].equals(FORMS[i])) {
					for (int k = 1; k < FORM_FIELDS[j].length; k++) {
						addField(group, FORM_FIELDS[j][k]);
					}
				}
			}
		}
		for (int i = 0; i < MAIN_FORMS.length; i++) {
			String[] codes = { MAIN_FORMS[i], "SB", "FR", "VV", "PN" };
			for (int j = 0; j < codes.length; j++) {
				forms.addFormInstance(forms.getForm(codes[j]), null, "Navigationssequenz_" + MAIN_FORMS[i]);
			}
		}
		Group statics = new StaticGroup(this, "StaticElements");
		// the blank forms stand on the static elements (instance key "<code>|StaticElements")
		for (int i = 0; i < BLANK_FORMS.length; i++) {
			DefaultFormClass form = new DefaultFormClass(BLANK_FORMS[i], new OnePage());
			form.setType(BLANK_FORMS[i]);
			form.setXmlName(BLANK_FORMS[i]);
			forms.addFormInstance(form);
			form.createInstanceFor(null, statics);
		}
		for (int i = 0; i < STATIC_FIELDS.length; i++) {
			String id = STATIC_FIELDS[i];
			if (id.equals("MDT_CRegNrUnformatiert")) {
				new DigitsText(this, statics, id);
			} else if (id.startsWith("MDT_C")) {
				new TextField(this, statics, id);
			} else if (id.startsWith("MDT_D")) {
				new DateField(this, statics, id);
			} else {
				new DecimalField(this, statics, id);
			}
		}
		for (int i = 0; i < TEXT_FIELDS.length; i++) {
			addField(statics, TEXT_FIELDS[i]);
		}
		new LocalizedText(this, statics, "AU1_CGeschaeftsJahrAbschluss");
		for (int i = 0; i < TABLES.length; i++) {
			new Table(this, statics, TABLES[i][0], java.util.Arrays.copyOfRange(TABLES[i], 1, TABLES[i].length));
		}
		TypeTable types = new TypeTable(this, statics);
		for (int i = 1; i <= ATTACHMENT_TYPES; i++) {
			types.appendRowLogged();
			types.getRowAt(i - 1).setCellValue("ZZZ_ColNKey", Double.valueOf(i));
		}
	}

	/** Runs a calculation round over all elements. */
	public void recalculate() {
		refreshChildren();
	}
}
