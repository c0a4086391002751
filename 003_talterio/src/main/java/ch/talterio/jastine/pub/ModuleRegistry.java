package ch.talterio.jastine.pub;

import ch.talterio.jfw.ServiceRegistry;

/** The program's modules: each is set up once when registered; {@link #clear()} lets them go. */
public final class ModuleRegistry {

	private ModuleRegistry() {
	}

	/**
	 * Registration goes to the framework's ServiceRegistry; this class keeps no list of its own.
	 */
	public static void register(Class module) {
		ServiceRegistry.getInstance().registerService(module);
	}

	public static void clear() {
		ServiceRegistry.getInstance().release();
	}
}
