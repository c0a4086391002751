package ch.talterio.jastine;

/**
 * Address of a page: form key, page (tab) and table reference ("null" for none).
 */
public class FormAddress {

	private final String formKey;
	private final String page;
	private final String table;

	public FormAddress(String formKey, String page, String table) {
		this.formKey = formKey;
		this.page = page;
		this.table = table;
	}

	/**
	 * @return "formKey:page:table", the form TaxManager.jumpTo(String) parses
	 */
	public String getAddress() {
		// A null table is written as "null", e.g. ("HA", "2", null) gives "HA:2:null".
		return formKey + ":" + page + ":" + (table != null ? table : "null");
	}
}
