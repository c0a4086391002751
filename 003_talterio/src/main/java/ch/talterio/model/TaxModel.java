package ch.talterio.model;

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
 * The tax model of the vs.nat program (registered by Start through BeanRegistry): the forms the
 * program names (HA, HB, HC, VV, RK, CC, BE, PN, KIP) and the element group "StaticElements" with
 * the MDT_* fields of the declaration's head data. Field kinds follow the names: MDT_C* text,
 * MDT_D* date, MDT_N* and MDT_B* number (yes/no fields hold 0 or 1). Saved and read as Xml.
 */
public class TaxModel extends AbstractTaxModelXml implements FormRoot {

	/** Tax year of this model. */
	public static final int TAX_YEAR = 2019;

	/** Codes of the model's forms. */
	public static final String[] FORMS = { "HA", "HB", "HC", "VV", "RK", "CC", "BE", "PN", "KIP" };

	/**
	 * The navigation and print sequences by declaration type (MDT_NArt 0 resident, 1 out of canton,
	 * 2 abroad; Start.getNavigationSequence/getPrintSequence) with the main form of the type; the
	 * other forms follow it in the order of {@link #FORMS}.
	 */
	public static final String[][] SEQUENCES = { { "Navigationssequenz", "Drucksequenz", "HA" },
			{ "NavigationssequenzAusserkantonal", "DrucksequenzAusserkantonal", "HB" },
			{ "NavigationssequenzAusland", "DrucksequenzAusland", "HC" } };

	/** The cover letter (Begleitbrief): printed with the main form (print dialog), not navigated to. */
	public static final String COVER_LETTER = "BC";

	/** Fields of the group StaticElements. */
	public static final String[] STATIC_FIELDS = { "MDT_BBelegeInternetJa", "MDT_BBelegeWertschriftenInternetJa", "MDT_BKonkubinat", "MDT_BMitSaeule2",
			"MDT_BMitSaeule2Ehep", "MDT_BMitarbeitImBetrieb", "MDT_BUebernommen", "MDT_CAdresse1", "MDT_CAhvNrEhepNeu",
			"MDT_CAhvNrNeu", "MDT_CDossierNr", "MDT_CLand", "MDT_CMaedchenName", "MDT_CMail", "MDT_CName",
			"MDT_CNameEhep", "MDT_COrt", "MDT_CPlz", "MDT_CPrivateNotiz", "MDT_CSachbearbeiter",
			"MDT_CSachbearbeiterLastYear", "MDT_CSteuerNummerWohnsitz", "MDT_CSteuerpflNr", "MDT_CSteuerpflNrBarcode",
			"MDT_CStrasse", "MDT_CTelefonNummer", "MDT_CUebermittlungsResultat", "MDT_CVorname", "MDT_CVornameEhep", "MDT_CZusatz",
			"MDT_DGeburtsdatum", "MDT_DGeburtsdatumEhep", "MDT_DSterkAbgeschlossen", "MDT_DZivilstandAb",
			"MDT_D_AutosaveRestored", "MDT_NArt", "MDT_NAnzahlBeilagenSeitenTotal", "MDT_NCountQRPages", "MDT_NGemeindeNr", "MDT_NSteuerJahr",
			"MDT_NWohnsitzKanton", "MDT_NZivilstand" };

	/** Highest attachment type (code table BeilageTypen); the type table has a row per type 1..n. */
	public static final int ATTACHMENT_TYPES = 23;

	/** Columns of an attachment row (table ZZZ_TblBeilageProTyp of a type row). */
	public static final String[] ATTACHMENT_COLUMNS = { "ZZZ_ColCKurzbezeichnung", "ZZZ_ColCDateiname",
			"ZZZ_ColCEStAUniqueId", "ZZZ_ColCComment", "ZZZ_ColDDate", "ZZZ_ColNAnzahlSeiten", "ZZZ_ColNKey",
			"ZZZ_ColBisQrBeilage" };

	/** One page per form: shown and printed as {@link ch.talterio.jastine.view.PdfDocument}. */
	static class OnePage implements FormTemplate {
		public int getMaxPageIndex() { return 1; }
		public int getPageCount() { return 1; }
		public PageClass getVisualPage(int index) { return new PageClass(ch.talterio.jastine.view.PdfDocument.class.getName()); }
		public PageClass getPrintPage(int index) { return new PageClass(ch.talterio.jastine.view.PdfDocument.class.getName()); }
		public String getPrinterClassName() { return null; }
		public int getPageCycle() { return 1; }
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

		public boolean isEmpty() {
			return false;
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

	/** The kind of a column by its name (ZZZ_ColC... text, ZZZ_ColD... date, else number). */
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

	public TaxModel() {
		super();
	}

	/** Builds the forms and the static elements. */
	@Override
	public void initialize() {
		DefaultFormModel forms = new DefaultFormModel();
		setOwner(forms);
		setYear(TAX_YEAR);
		setCountryCode("VS");
		for (int i = 0; i < FORMS.length; i++) {
			DefaultFormClass form = new DefaultFormClass(FORMS[i], new OnePage());
			form.setType(FORMS[i]);
			form.setXmlName("_form" + FORMS[i]);
			forms.addFormInstance(form);
			new Group(this, FORMS[i]);
		}
		DefaultFormClass coverLetter = new DefaultFormClass(COVER_LETTER, new OnePage());
		coverLetter.setType(COVER_LETTER);
		coverLetter.setXmlName("_form" + COVER_LETTER);
		forms.addFormInstance(coverLetter);
		for (int i = 0; i < SEQUENCES.length; i++) {
			forms.addFormInstance(coverLetter, null, SEQUENCES[i][1]);
			for (int j = 0; j < FORMS.length; j++) {
				boolean mainForm = FORMS[j].length() == 2 && FORMS[j].startsWith("H");
				if (!mainForm || FORMS[j].equals(SEQUENCES[i][2])) {
					forms.addFormInstance(forms.getForm(FORMS[j]), null, SEQUENCES[i][0]);
					forms.addFormInstance(forms.getForm(FORMS[j]), null, SEQUENCES[i][1]);
				}
			}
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
		// one instance of each form over the static elements (key "<code>|StaticElements"), each
		// one a form of the return (flag 1: offered in the print dialog)
		for (int i = 0; i < FORMS.length; i++) {
			forms.getForm(FORMS[i]).createInstanceFor(null, statics).addFlags(1);
		}
		forms.getForm(COVER_LETTER).createInstanceFor(null, statics).addFlags(1);
		TypeTable types = new TypeTable(this, statics);
		for (int i = 1; i <= ATTACHMENT_TYPES; i++) {
			types.appendRowLogged();
			types.getRowAt(i - 1).setCellValue("ZZZ_ColNKey", Double.valueOf(i));
		}
	}
}
