package ch.talterio.jastine;

import ch.talterio.jastine.ui.form.content.ContentFrame;

import java.awt.Component;

/** Look-ups in the component tree of the forms. */
public final class Components {

	private Components() {
	}

	/** The content frame that holds the component (or is it), or null. */
	public static Component findContainingFrame(Component component) {
		// Starts with the component itself; a null argument or no frame above gives null.
		for (Component c = component; c != null; c = c.getParent()) {
			if (c instanceof ContentFrame) {
				return c;
			}
		}
		return null;
	}
}
