package ch.talterio.jastine.view;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.widget.TextField;
import ch.talterio.model.pdf.PdfDocumentView;

/**
 * A page of a form of the vs.nat model as the main window shows it (the model's page class): the
 * framework's form page of the model data ({@link DataFormPage}: the form's PDF page
 * {@code ch/talterio/model/daten/<code>.pdf} with the page's fields and tables), whose fields the
 * program shows or hides and makes editable or not.
 */
public class PdfDocument extends DataFormPage implements PdfDocumentView {

	private static final long serialVersionUID = 1L;

	public PdfDocument(FormInstance form, Integer page) {
		super(form, page);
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
