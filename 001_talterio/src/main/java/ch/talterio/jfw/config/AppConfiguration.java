package ch.talterio.jfw.config;

import ch.talterio.jfw.application.ApplicationHooks;

/**
 * The start hooks gr.nat hands to the framework: the plain defaults of {@link ApplicationHooks}.
 */
public class AppConfiguration extends ApplicationHooks {

	/**
	 * Overrides nothing, so every hook keeps the framework's default behaviour.
	 */
	public AppConfiguration() {
	}
}
