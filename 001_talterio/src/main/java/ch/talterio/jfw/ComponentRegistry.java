package ch.talterio.jfw;

import java.net.URL;

/**
 * The program's extensions under the name gr.nat uses (see {@link ServiceRegistry}): factories
 * are registered as services, handlers as plugins; images come from the program's resources.
 */
public class ComponentRegistry extends ServiceRegistry {

	private static ComponentRegistry instance;

	protected ComponentRegistry() {
	}

	/**
	 * Created on first call, and later calls return the same registry. The protected constructor
	 * still permits subclasses.
	 */
	public static synchronized ComponentRegistry getInstance() {
		if (instance == null) {
			instance = new ComponentRegistry();
		}
		return instance;
	}

	/**
	 * Raw Class parameters, so any class is accepted here; checking is left to the registry.
	 */
	public void registerFactory(Class factoryClass) {
		registerService(factoryClass);
	}

	public void registerHandler(Class handlerClass) {
		registerPlugin(handlerClass);
	}

	public URL getImage(String name) {
		return getIconResource(name);
	}
}
