package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ContentPanel;

/** The frame of a wizard's steps: a header (step number, title, subtitle: resource keys) above the step shown. */
public class WizardStepPanel extends ContentPanel {

	private static final long serialVersionUID = 1L;

	public void setHeaderTitle(String titleKey) {
		// Title, subtitle and number are all keys, handed to ContentPanel unresolved.
		setTitle(titleKey);
	}

	public void setHeaderSubtitle(String subtitleKey) {
		setDescription(subtitleKey);
	}

	/** The step's label (e.g. "Schritt 1"), before the title. */
	public void setHeaderNumber(String numberKey) {
		// The number is a key like the title's, passed on as it stands.
		setNumber(numberKey);
	}
}
