package ch.talterio.core;

import ch.talterio.jfw.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Initialises a module in the background while the program starts: its anchor class is loaded
 * and registered with the framework's resources. {@link #waitForInitialization()} blocks until
 * every started initialisation has finished.
 */
public final class Initializer {

	private static final Logger LOG = Logger.getLogger("core.Initializer");

	private static final java.util.List<Thread> RUNNING = new java.util.ArrayList<Thread>();

	private Initializer() {
	}

	public static void initialize(final Class module) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Class.forName(module.getName(), true, module.getClassLoader());
					ResourceLoader.getInstance().addBundle(module);
				} catch (Exception e) {
					LOG.error("Modul " + module.getName() + " konnte nicht initialisiert werden.", e);
				}
			}
		}, "init " + module.getSimpleName());
		t.setDaemon(true);
		synchronized (RUNNING) {
			RUNNING.add(t);
		}
		t.start();
	}

	public static void waitForInitialization() {
		Thread[] threads;
		synchronized (RUNNING) {
			threads = RUNNING.toArray(new Thread[0]);
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			synchronized (RUNNING) {
				RUNNING.remove(t);
			}
		}
	}
}
