package ch.talterio.jastine.pub;

import ch.talterio.jfw.ResourceLoader;

/**
 * Setup of the public (program) layer: registers the framework's public resources (the texts and
 * images of its own windows, e.g. the attachment preview) and a module's anchor class, whose
 * properties file holds the program texts and whose package holds its images (searched first).
 */
public final class PublicSetup {

	private PublicSetup() {
	}

	public static void register(Class module) {
		// Each call registers the framework's resources again before adding the module's bundle.
		ResourceLoader.getInstance().register(ch.talterio.jastine.pub.resources.PubResources.class);
		ResourceLoader.getInstance().addBundle(module);
	}
}
