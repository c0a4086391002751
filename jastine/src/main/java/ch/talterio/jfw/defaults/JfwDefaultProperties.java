/*
 * Adds no members of its own; subclasses inherit everything from AbstractDefaultProperties
 * unchanged.
 */
package ch.talterio.jfw.defaults;

import ch.talterio.jfw.properties.AbstractDefaultProperties;

/**
 * Another name of {@link AbstractDefaultProperties}.
 */
public abstract class JfwDefaultProperties extends AbstractDefaultProperties {

	protected JfwDefaultProperties() {
	}
}
