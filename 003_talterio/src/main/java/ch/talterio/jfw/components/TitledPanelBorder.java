package ch.talterio.jfw.components;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import ch.talterio.jfw.Messages;

/** A titled border whose title is a resource key. */
public class TitledPanelBorder extends TitledBorder {

	private static final long serialVersionUID = 1L;

	public TitledPanelBorder(String titleKey) {
		// The key is looked up once, here, so the title keeps the text found at construction.
		super(BorderFactory.createEtchedBorder(), Messages.getInstance().getString(titleKey));
	}
}
