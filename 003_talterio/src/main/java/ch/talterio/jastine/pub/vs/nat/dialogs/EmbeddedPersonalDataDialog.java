package ch.talterio.jastine.pub.vs.nat.dialogs;

import java.awt.Frame;

/** The personal-data dialog embedded in another step: it saves the data, its owner saves the profile. */
public class EmbeddedPersonalDataDialog extends PersonalDataDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to PersonalDataDialog; only its type marks the embedded use.
	 */
	public EmbeddedPersonalDataDialog(Frame frame) {
		super(frame);
	}
}
