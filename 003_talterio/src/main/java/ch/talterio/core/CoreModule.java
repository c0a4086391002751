package ch.talterio.core;

import ch.talterio.jastine.AppContext;

/**
 * The core module of program 003: readies the program's context when it is registered (no page,
 * host or navigation target; the tax model comes with the engine's binding).
 */
public class CoreModule {

	public CoreModule() {
		// Each new instance resets the shared context again.
		AppContext.getInstance().reset();
	}
}
