package ch.talterio.model.pdf;

import ch.talterio.jastine.view.DocumentView;

/** A form page shown on its PDF background, with its input fields shown and editable or not. */
public interface PdfDocumentView extends DocumentView {

	/**
	 * Two separate switches: fields may be shown yet not editable.
	 */
	void setShowFields(boolean show);

	void setEditable(boolean editable);
}
