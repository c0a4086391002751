package ch.talterio.jastine;

import ch.talterio.jastine.view.DocumentView;

/**
 * The part of the program that shows the documents (forms) of the open tax return.
 */
public interface ViewController {

	/** A form page is shown now (the navigation opened it). */
	void onDocumentShown(DocumentView doc);

	/** The form page shown so far is hidden. */
	void onDocumentHidden(DocumentView doc);
}
