package ch.talterio.jastine.request;

import ch.talterio.jastine.navigation.Target;

/** gr.nat's name of a workflow target (mode 1: page {@code index} of form {@code code}). */
public class PageRequest extends Target {

	public PageRequest(int mode, String code, int index) {
		super(mode, code, index);
	}

	/** A dialog target (mode 0, dialog class {@code code}) for entering the rows of a table, in its layout. */
	public PageRequest(int mode, String code, ch.talterio.jastine.model.Table table, String dialogType, String layout) {
		// The cast selects the superclass constructor that takes an element list for the dialog's
		// rows.
		super(mode, code, (ch.talterio.jastine.elements.ElementList) table, dialogType, layout);
	}
}
