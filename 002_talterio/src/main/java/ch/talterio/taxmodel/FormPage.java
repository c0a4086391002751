package ch.talterio.taxmodel;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.widget.TextField;

/**
 * The page of a form of the gr.jur model, shown and printed: the form's PDF page
 * ({@code daten/<code>.pdf}, with the title and the field labels) and its input fields at the
 * rows of their labels.
 */
public class FormPage extends ch.talterio.jastine.view.FormPanel {

	/** Fields of each form page (form code, then its fields top down); every page starts with the firm. */
	static final String[][] PAGE_FIELDS = { { "HA", "HA3_NGewinnvortrag", "HA3_NVortrag" }, { "FR", "FR1_DFrist" },
			{ "PN", "MDT_CPrivateNotize" }, { "VV", "MDT_CVertreterAdr1", "MDT_CVertreterAdr2", "MDT_CVertreterAdr3" } };

	/** The head fields of every page. */
	static final String[] HEAD_FIELDS = { "MDT_CFirmaGenaueBezeichnung1", "MDT_CRegNr" };

	/** Top of the first field row, row height, field column and width (page points). */
	static final int TOP = 130, ROW = 30, LEFT = 300, WIDTH = 220;

	public FormPage(FormInstance form, Integer page) {
		super(form, page);
		String code = form.getForm().getName();
		// the URL loaders fill the views crosswise (DocumentPane): loadSideUrl fills the main view
		if (page.intValue() > 1) {
			// a further page of a main form: its page, no input fields
			loadSideUrl(TaxModel.class.getResource("daten/" + code + "_" + page + ".pdf"));
			return;
		}
		java.net.URL pdf = TaxModel.class.getResource("daten/" + code + ".pdf");
		if (pdf == null && code.endsWith("P")) {
			// a blank form (HAP ...) prints its form's page
			pdf = TaxModel.class.getResource("daten/" + code.substring(0, code.length() - 1) + ".pdf");
		}
		loadSideUrl(pdf);
		Element2 model = TaxManager.getInstance().getTaxModel();
		int row = 0;
		for (int i = 0; i < HEAD_FIELDS.length; i++) {
			addField(model.getElement("StaticElements").getElement(HEAD_FIELDS[i]), row++);
		}
		for (int i = 0; i < PAGE_FIELDS.length; i++) {
			if (PAGE_FIELDS[i][0].equals(code)) {
				for (int j = 1; j < PAGE_FIELDS[i].length; j++) {
					Element2 field = model.getElement(code) == null ? null : model.getElement(code).getElement(PAGE_FIELDS[i][j]);
					addField(field != null ? field : model.getElement("StaticElements").getElement(PAGE_FIELDS[i][j]), row++);
				}
			}
		}
	}

	private void addField(Element2 field, int row) {
		add(new TextField(this, LEFT, TOP + row * ROW, WIDTH, (DataElement) field));
	}
}
