package ch.talterio.jfw;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds resources (images, PDFs, texts) by name. Parts register anchor classes; a name is
 * looked up next to each anchor (last registered first), then next to the main class, then at
 * the classpath root and under {@code /images/}. Text bundles are the anchors' properties files
 * ({@code <Anchor>.properties}, {@code <Anchor>_it.properties}).
 */
public class ResourceLoader {

	private static ResourceLoader instance;

	/**
	 * Both lists are synchronized so that parts can register from any thread. Readers take a
	 * snapshot or lock the list before iterating.
	 */
	private static final List bundles = Collections.synchronizedList(new ArrayList());
	private static final List anchors = Collections.synchronizedList(new ArrayList());
	private static Class defaultBundle;

	protected ResourceLoader() {
	}

	public static synchronized ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	// ------------------------------------------------------------------ registration

	/** Registers a text bundle and resource anchor. */
	public void addBundle(Class c) {
		// A class already registered is not added twice. A null still goes on to
		// registerImageAnchor, which ignores it.
		if (c != null && !bundles.contains(c)) {
			bundles.add(c);
		}
		registerImageAnchor(c);
	}

	public void register(Class c) {
		addBundle(c);
	}

	public void registerResourceAnchor(Class c) {
		addBundle(c);
	}

	public void addLocalizationResources(Class c) {
		addBundle(c);
	}

	public void removeLocalizationResources(Class c) {
		// This removes the text bundle only; the class stays an image anchor.
		bundles.remove(c);
	}

	public void registerImageAnchor(Class c) {
		if (c != null && !anchors.contains(c)) {
			anchors.add(c);
		}
	}

	public void addImageResources(Class c) {
		registerImageAnchor(c);
	}

	public void removeImageResources(Class c) {
		anchors.remove(c);
	}

	/** The anchor searched last, after all registered ones. */
	public void setDefaultBundle(Class c) {
		defaultBundle = c;
	}

	/** Registered text bundles, oldest first. */
	public List getBundleClasses() {
		List l = new ArrayList();
		// The default bundle goes first because lookups walk the list from the end, so it is asked
		// last.
		if (defaultBundle != null) {
			l.add(defaultBundle);
		}
		synchronized (bundles) {
			l.addAll(bundles);
		}
		return l;
	}

	// ------------------------------------------------------------------ lookup

	public URL getResource(String name) {
		if (name == null) {
			return null;
		}
		// The snapshot lets anchors register during the loop. Walking from the end asks the last
		// registered anchor first.
		Object[] a = anchors.toArray();
		for (int i = a.length - 1; i >= 0; i--) {
			URL u = ((Class) a[i]).getResource(name);
			if (u != null) {
				return u;
			}
		}
		if (defaultBundle != null) {
			URL u = defaultBundle.getResource(name);
			if (u != null) {
				return u;
			}
		}
		if (JfwApplication.thisApp != null && JfwApplication.thisApp.getMainClass() != null) {
			URL u = JfwApplication.thisApp.getMainClass().getResource(name);
			if (u != null) {
				return u;
			}
		}
		// Class.getResource reads a name without a leading slash as relative to the class's
		// package, so the root lookups add the slash. For example, "logo.png" tries "/logo.png"
		// and then "/images/logo.png".
		String n = name.startsWith("/") ? name : "/" + name;
		URL u = ResourceLoader.class.getResource(n);
		if (u == null) {
			u = ResourceLoader.class.getResource("/images" + n);
		}
		return u;
	}

	public URL getResourceUrl(String name) {
		return getResource(name);
	}

	public URL resolveUrl(String name) {
		return getResource(name);
	}

	public URL getImage(String name) {
		return getResource(name);
	}

	public URL getImageResource(String name) {
		return getResource(name);
	}

	public URL loadImage(String name) {
		return getResource(name);
	}
}
