package ch.talterio.jastine.link;

import ch.talterio.jastine.FormAddress;
import ch.talterio.jastine.PageReference;

/**
 * The page shown changed (new history entry), from the model owner (its id); carries the address
 * of the page under the test recorder's names (inside.recorder.JstInsideRecorder records
 * "projectKey:formKey:pageKey", which TaxManager.jumpTo plays back as "form:page:table"): the
 * project key is the key of the form instance shown, the form key its page (tab), the page key
 * the table reference ("null" for none).
 */
public class HistoryChangedEvent extends ProjectEvent {

	private final String projectKey;
	private final String formKey;
	private final String pageKey;

	/**
	 * The event belongs to the model the TaxManager holds when it is created.
	 */
	public HistoryChangedEvent(String ownerId, String projectKey, String formKey, String pageKey) {
		super();
		this.projectKey = projectKey;
		this.formKey = formKey;
		this.pageKey = pageKey;
	}

	/** The key of the form instance shown. */
	public String getProjectKey() {
		return projectKey;
	}

	/** The page (tab) shown. */
	public String getFormKey() {
		return formKey;
	}

	/** The table reference, "null" for none. */
	public String getPageKey() {
		return pageKey;
	}

	/** The key of the form instance shown. */
	public String getKey() {
		// Same value as getProjectKey().
		return projectKey;
	}

	/** The page shown, for the history. */
	public PageReference getReference() {
		// formKey must be a decimal number, so "2" gives page 2; any other text makes parseInt
		// throw NumberFormatException.
		return new PageReference(projectKey, Integer.parseInt(formKey), pageKey);
	}

	/** Address "formKey:page:table" that TaxManager.jumpTo understands. */
	public FormAddress getFormAddress() {
		// No parsing here, unlike getReference(): the three keys are handed on as text.
		return new FormAddress(projectKey, formKey, pageKey);
	}
}
