package ch.talterio.jfw.valuelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list of {@link VVi} entries (a code list) with its id and sort mode: 1 sorts by key, 2 by
 * text, any other mode keeps the order of the source.
 */
public class BaseValueList extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public static final int SORT_NONE = 0;
	public static final int SORT_KEY = 1;
	public static final int SORT_TEXT = 2;

	private String id;
	private int sort;

	public BaseValueList() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/** The text of the key, null if the list has no such entry. */
	public String getText(int key) {
		for (Object o : this) {
			// Elements that are not VVi are skipped; when keys are duplicated, the first entry
			// wins.
			if (o instanceof VVi && ((VVi) o).getKey() == key) {
				return ((VVi) o).getText();
			}
		}
		return null;
	}

	/**
	 * Fills the list with the entries of the code list {@code code} from the source, in the
	 * list's sort mode; the code becomes the list's id.
	 */
	public static BaseValueList fillInstance(BaseValueList list, ValueSource source, String code, Locale locale,
			ClassLoader loader) {
		// The list is cleared first, so an empty or missing code list leaves an empty list, not
		// the old entries.
		list.clear();
		list.setId(code);
		List<VVi> entries = source.load(code, locale, loader);
		if (list.getSort() == SORT_KEY) {
			// The entries are sorted before they are added; Collections.sort is stable, so equal
			// keys keep their file order.
			Collections.sort(entries, new Comparator<VVi>() {
				public int compare(VVi a, VVi b) {
					return Integer.compare(a.getKey(), b.getKey());
				}
			});
		} else if (list.getSort() == SORT_TEXT) {
			// The Collator follows the locale's rules, e.g. accented letters sort next to plain
			// ones, unlike with String.compareTo.
			final java.text.Collator collator = java.text.Collator.getInstance(locale == null ? Locale.getDefault() : locale);
			Collections.sort(entries, new Comparator<VVi>() {
				public int compare(VVi a, VVi b) {
					return collator.compare(a.getText(), b.getText());
				}
			});
		}
		list.addAll(entries);
		return list;
	}
}
