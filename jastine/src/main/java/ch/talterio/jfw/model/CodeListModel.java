package ch.talterio.jfw.model;

import java.util.Collection;

/** A combo box model over the entries of a code list (their text is what the box shows). */
public class CodeListModel extends ItemListModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Entries keep the collection's iteration order; the first becomes the selected one.
	 */
	public CodeListModel(Collection<?> entries) {
		// A null collection throws NullPointerException.
		super(entries.toArray());
	}
}
