package ch.talterio.jastine.pub.colors;

import ch.talterio.jastine.pub.color.ColorSettingsPanel;

/** The colour tab of model mode 1 (trial/test: the framework's other colour settings panel). */
public class TrialColorPanel extends ColorPanel {

	public TrialColorPanel() {
		// Each instance builds its own settings panel, because a Swing component can have only one
		// parent.
		super(new ColorSettingsPanel());
	}
}
