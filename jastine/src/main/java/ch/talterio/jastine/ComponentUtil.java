package ch.talterio.jastine;

import ch.talterio.jastine.ui.form.field.HelpCodeComponent;

import java.awt.Component;

/**
 * Component look-ups of the form views.
 */
public final class ComponentUtil {

	private ComponentUtil() {
	}

	/** The component itself or its nearest parent that names a help code, or null. */
	public static Component findHelpComponent(Component component) {
		// The search starts with the component itself; a null component gives null.
		for (Component c = component; c != null; c = c.getParent()) {
			if (c instanceof HelpCodeComponent) {
				return c;
			}
		}
		return null;
	}
}
