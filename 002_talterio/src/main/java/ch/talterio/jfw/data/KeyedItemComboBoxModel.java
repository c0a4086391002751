package ch.talterio.jfw.data;

import java.util.Collection;

/** A combo box model over keyed items (program 002). */
public class KeyedItemComboBoxModel extends ch.talterio.jfw.model.CodeListModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The collection is passed to the superclass as it is.
	 */
	public KeyedItemComboBoxModel(Collection<?> items) {
		super(items);
	}
}
