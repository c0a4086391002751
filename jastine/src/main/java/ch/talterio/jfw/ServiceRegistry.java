/*
 * Services are kept in a LinkedHashMap keyed by their class, so each class has at most one
 * instance and iteration follows registration order. Plugins are only collected as classes, with
 * duplicates skipped. The registry is created lazily as one shared instance, and its mutating
 * methods synchronize on it.
 */
package ch.talterio.jfw;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The program's services (one instance per class, set up when registered) and its plugin
 * classes; {@link #release()} destructs the services that are {@link Destructible}.
 */
public class ServiceRegistry {

	private static final Logger log = Logger.getLogger("jfw.ServiceRegistry");

	private static ServiceRegistry instance;

	private final Map services = new LinkedHashMap();
	private final List plugins = new ArrayList();

	protected ServiceRegistry() {
	}

	public static synchronized ServiceRegistry getInstance() {
		if (instance == null) {
			instance = new ServiceRegistry();
		}
		return instance;
	}

	public synchronized void registerService(Class serviceClass) {
		if (!services.containsKey(serviceClass)) {
			// The instance is built only on the first registration of its class. If construction
			// throws, nothing is stored, so a later call tries again.
			services.put(serviceClass, create(serviceClass));
		}
	}

	public synchronized Object getService(Class serviceClass) {
		return services.get(serviceClass);
	}

	public synchronized void registerPlugin(Class pluginClass) {
		if (!plugins.contains(pluginClass)) {
			plugins.add(pluginClass);
		}
	}

	public synchronized List getPlugins() {
		// Returns a copy, so callers can iterate it while other threads register plugins.
		return new ArrayList(plugins);
	}

	/** An icon of the program (see {@link ResourceLoader#getImageResource(String)}). */
	public URL getIconResource(String name) {
		return ResourceLoader.getInstance().getImageResource(name);
	}

	public synchronized void release() {
		// Services are destructed in the order they were registered.
		for (java.util.Iterator it = services.values().iterator(); it.hasNext();) {
			Object s = it.next();
			if (s instanceof Destructible) {
				((Destructible) s).destruct();
			}
		}
		services.clear();
		plugins.clear();
	}

	private static Object create(Class c) {
		try {
			Constructor ctor = c.getDeclaredConstructor();
			// This lets the no-argument constructor run even when it is private or protected, like
			// this class's own constructor.
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			log.error("Dienst nicht erstellt: " + c.getName(), e);
			// Any failure, including a class with no no-argument constructor, is logged and then
			// rethrown unchecked.
			throw new IllegalStateException("cannot create service " + c.getName(), e);
		}
	}
}
