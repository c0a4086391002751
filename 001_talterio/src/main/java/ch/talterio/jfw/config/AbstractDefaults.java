package ch.talterio.jfw.config;

import ch.talterio.jfw.properties.AbstractDefaultProperties;

/**
 * Default values of a program's settings under the name gr.nat uses (see
 * {@link AbstractDefaultProperties}).
 */
public abstract class AbstractDefaults extends AbstractDefaultProperties {

	protected AbstractDefaults() {
	}

	/** Forgets the loaded defaults and withdraws them from the settings. */
	protected void reset() {
		// Protected so only subclasses can reset; the whole work is done by the superclass's
		// release.
		release();
	}
}
