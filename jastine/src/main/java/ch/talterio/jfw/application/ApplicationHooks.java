package ch.talterio.jfw.application;

/**
 * Hooks handed to the framework at start; the plain hooks add nothing to the default start.
 */
public class ApplicationHooks {

	/**
	 * Declares no members; an instance carries nothing into the start.
	 */
	public ApplicationHooks() {
	}
}
