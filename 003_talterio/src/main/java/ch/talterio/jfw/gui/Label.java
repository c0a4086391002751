package ch.talterio.jfw.gui;

import ch.talterio.jfw.widgets.LocalizedLabel;

/** A label with a resource-key text ({@link LocalizedLabel}) under the name part 003's dialogs import. */
public class Label extends LocalizedLabel {

	private static final long serialVersionUID = 1L;

	public Label(String key) {
		super(key);
	}
}
