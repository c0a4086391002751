package ch.talterio.jastine.link;

import ch.talterio.jastine.FormAddress;
import ch.talterio.jastine.PageReference;

/**
 * The page shown changed (new history entry). Carries the project (model owner) key, the form key,
 * the page (tab) and the table reference ("null" for none).
 */
public class HistoryChangedEvent extends ProjectEvent {

	private final String projectKey;
	private final String formKey;
	private final String pageKey;
	private final String tableRef;

	public HistoryChangedEvent(String projectKey, String formKey, String pageKey, String tableRef) {
		super();
		this.projectKey = projectKey;
		this.formKey = formKey;
		this.pageKey = pageKey;
		this.tableRef = tableRef;
	}

	public String getProjectKey() {
		return projectKey;
	}

	public String getFormKey() {
		return formKey;
	}

	/** The key of the form instance shown. */
	public String getKey() {
		return formKey;
	}

	public String getPageKey() {
		return pageKey;
	}


	/** The page shown, for the history. */
	public PageReference getReference() {
		return new PageReference(formKey, Integer.parseInt(pageKey), tableRef);
	}

	/** Address "formKey:page:table" that TaxManager.jumpTo understands. */
	public FormAddress getFormAddress() {
		return new FormAddress(formKey, pageKey, tableRef);
	}
}
