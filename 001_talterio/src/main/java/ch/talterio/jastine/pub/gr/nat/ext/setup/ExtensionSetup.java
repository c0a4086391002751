package ch.talterio.jastine.pub.gr.nat.ext.setup;

import ch.talterio.jfw.ComponentRegistry;

/**
 * Sets up gr.nat's extensions once at start, before the factories and handlers are registered:
 * the program's component registry is created (jfw.ComponentRegistry).
 */
public class ExtensionSetup {

	private static ExtensionSetup instance;

	private boolean initialized;

	public static synchronized ExtensionSetup getInstance() {
		// Created on first use. The method is synchronized, so concurrent first calls still share
		// one instance.
		if (instance == null) {
			instance = new ExtensionSetup();
		}
		return instance;
	}

	public synchronized void init() {
		// Later calls do nothing; the registry is touched only once.
		if (!initialized) {
			ComponentRegistry.getInstance();
			initialized = true;
		}
	}
}
