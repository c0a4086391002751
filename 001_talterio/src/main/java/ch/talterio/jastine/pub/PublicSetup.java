package ch.talterio.jastine.pub;

import ch.talterio.jfw.ResourceLoader;

/**
 * Setup of the public (program) layer: registers the layer's own texts and images (those of the
 * framework's help, option and color panels) and a module's anchor class, whose properties file
 * holds the program texts and whose package holds its images (they take precedence).
 */
public final class PublicSetup {

	private PublicSetup() {
	}

	public static void register(Class module) {
		ResourceLoader.getInstance().addBundle(ch.talterio.jastine.pub.resources.PubResources.class);
		ResourceLoader.getInstance().addBundle(module);
	}
}
