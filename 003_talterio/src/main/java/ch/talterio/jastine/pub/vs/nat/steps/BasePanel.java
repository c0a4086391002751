package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jfw.gui.ContentPanel;
import ch.talterio.jfw.ui.Footer;

public abstract class BasePanel extends ContentPanel {

	/**
	 * Null means no custom footer.
	 */
	public Footer createFooter() {
		// Optionally override to provide a custom footer
		return null;
	}
	
	public abstract void activate();

}
