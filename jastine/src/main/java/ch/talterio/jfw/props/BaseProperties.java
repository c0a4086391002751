package ch.talterio.jfw.props;

import ch.talterio.jfw.properties.AbstractDefaultProperties;

/**
 * {@link AbstractDefaultProperties} under the name part 003 uses: {@link #load()} loads the
 * defaults and makes them the settings' fallback, {@link #clearAll()} withdraws them.
 */
public abstract class BaseProperties extends AbstractDefaultProperties {

	protected BaseProperties() {
	}

	public void load() {
		// Only the first call loads; after clearAll() it loads again.
		init();
	}

	protected void clearAll() {
		// Withdraws the defaults from the settings and forgets them.
		release();
	}
}
