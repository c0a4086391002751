package ch.talterio.jastine.print;

import ch.talterio.jastine.model.FormInstance;

/**
 * One printed sheet side of a TaxPageable: the form instance and its page, or a blank page (no
 * instance) that makes the next form start on a new sheet.
 */
public class PageEntry {

	private FormInstance instance = null;
	private int index = 0;
	private int pageIndex = 0;
	private boolean printed = false;

	public FormInstance getInstance() {
		return instance;
	}

	public void setInstance(FormInstance instance) {
		this.instance = instance;
	}

	/** @return the running number of the page among all printed pages (0-based) */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** @return the page of the form instance (0-based) */
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}
}
