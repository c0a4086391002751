package ch.talterio.jastine.print;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a TaxPageable in print order, blank pages included.
 */
public class PageList {

	private final List<PageEntry> entries = new ArrayList<PageEntry>();

	public void add(PageEntry entry) {
		entries.add(entry);
	}

	public PageEntry getEntry(int index) {
		// Index is 0-based; outside 0 to getPageCount()-1 it throws IndexOutOfBoundsException.
		return entries.get(index);
	}

	/** @return the number of pages to print, blank pages included */
	public int getPageCount() {
		return entries.size();
	}

	/** @return the number of form pages, without the blank pages */
	public int getTotalPages() {
		int total = 0;
		for (PageEntry entry : entries) {
			// Blank pages carry no form instance, so a null instance keeps them out of this count;
			// getPageCount counts them.
			if (entry.getInstance() != null) {
				total++;
			}
		}
		return total;
	}
}
