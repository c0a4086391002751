package ch.talterio.jfw.gui;

import javax.swing.border.TitledBorder;

/** A titled border whose title is a resource key (program 002). */
public class LocalizedTitledBorder extends TitledBorder {
	private static final long serialVersionUID = 1L;

	public LocalizedTitledBorder(String titleKey) {
		// The title is resolved once here, so a later language change leaves it unchanged.
		super(ch.talterio.jfw.ResourceManager.getInstance().getString(titleKey));
	}
}
