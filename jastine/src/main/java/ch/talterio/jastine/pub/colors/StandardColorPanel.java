package ch.talterio.jastine.pub.colors;

import ch.talterio.jastine.pub.color.StandardColorSettingsPanel;

/** The colour tab of the standard edition (label and field colours). */
public class StandardColorPanel extends ColorPanel {

	public StandardColorPanel() {
		// Each instance builds its own settings panel, because a Swing component can have only one
		// parent.
		super(new StandardColorSettingsPanel());
	}
}
