package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.widget.TextField;
import ch.talterio.model.pdf.PdfDocumentView;

/**
 * A page of a form of the vs.nat model as the main window shows it (the model's page class): the
 * form's PDF page ({@code ch/talterio/model/daten/<code>.pdf}, when there is one) with the input
 * fields of the page at the rows of their labels.
 */
public class PdfDocument extends FormPanel implements PdfDocumentView {

	private static final long serialVersionUID = 1L;

	/** The head fields of every page. */
	static final String[] HEAD_FIELDS = { "MDT_CName", "MDT_CVorname", "MDT_CSteuerpflNr" };

	/** More fields of some pages (form code, then its fields top down). */
	static final String[][] PAGE_FIELDS = { { "PN", "MDT_CPrivateNotiz" } };

	/** Top of the first field row, row height, field column and width (page points). */
	static final int TOP = 130, ROW = 30, LEFT = 300, WIDTH = 220;

	public PdfDocument(FormInstance form, Integer page) {
		super(form, page);
		String code = form.getForm().getName();
		java.net.URL background = ch.talterio.model.TaxModel.class.getResource("daten/" + code + ".pdf");
		if (background != null) {
			loadSideUrl(background);
		}
		Element2 statics = TaxManager.getInstance().getTaxModel().getElement("StaticElements");
		int row = 0;
		for (int i = 0; i < HEAD_FIELDS.length; i++) {
			addField(statics.getElement(HEAD_FIELDS[i]), row++);
		}
		for (int i = 0; i < PAGE_FIELDS.length; i++) {
			for (int j = 1; PAGE_FIELDS[i][0].equals(code) && j < PAGE_FIELDS[i].length; j++) {
				addField(statics.getElement(PAGE_FIELDS[i][j]), row++);
			}
		}
	}

	private void addField(Element2 field, int row) {
		add(new TextField(this, LEFT, TOP + row * ROW, WIDTH, (DataElement) field));
	}

	public FormInstance getDocument() {
		return getForm();
	}

	/** The work state of the shown form: none of its own. */
	public int getState() {
		return 0;
	}

	public void setShowFields(boolean show) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof TextField) {
				getComponent(i).setVisible(show);
			}
		}
	}

	public void setEditable(boolean editable) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof TextField) {
				((TextField) getComponent(i)).setEditable(editable);
			}
		}
	}

	/** Makes the page the one the user works in (input enabled, focus) or not. */
	public void setActive(boolean active) {
		setEnabled(active);
		if (active) {
			requestFocusInWindow();
		}
	}
}
