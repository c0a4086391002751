package ch.talterio.jastine.pub;

import ch.talterio.jfw.ResourceLoader;

/**
 * Setup of the public (program) layer: registers a module's anchor class, whose properties file
 * holds the program texts and whose package holds its images.
 */
public final class PublicSetup {

	private PublicSetup() {
	}

	public static void register(Class module) {
		ResourceLoader.getInstance().addBundle(module);
	}
}
