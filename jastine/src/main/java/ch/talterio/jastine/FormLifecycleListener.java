package ch.talterio.jastine;

import ch.talterio.jastine.view.FormPage;

/**
 * Told when the shown form page changes: before the next form replaces the current one, when a
 * page has been selected and when a page has been closed.
 */
public interface FormLifecycleListener {

	/**
	 * Called while the current form is still shown, before the next one replaces it.
	 */
	void onDocumentModified(String nextFormName);

	void onFormSelected(FormPage page);

	void onFormClosed(FormPage page);
}
