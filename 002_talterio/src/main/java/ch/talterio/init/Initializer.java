package ch.talterio.init;

import org.apache.log4j.Logger;

/**
 * Runs the program's initialisation (a Runnable class) in the background while the start-up goes
 * on; {@link #waitForInitialization()} waits until it has finished.
 */
public final class Initializer {

	private static final Logger LOG = Logger.getLogger("init.Initializer");

	private static Thread thread = null;

	private Initializer() {
	}

	/** Starts the initialisation class (it must have a no-argument constructor). */
	public static synchronized void initialize(Class initClass) {
		final Runnable task;
		try {
			// If the class is not a Runnable or cannot be constructed, it ends here with a log
			// entry and no thread is started. A later wait then concerns the previous start, if
			// there was one.
			task = (Runnable) initClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LOG.error("Initialisierung " + initClass.getName() + " nicht möglich", e);
			return;
		}
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					// Only runtime exceptions are caught and logged; the thread ends either way.
					task.run();
				} catch (RuntimeException e) {
					LOG.error("Initialisierung fehlgeschlagen", e);
				}
			}
		}, "Initializer");
		thread.start();
	}

	/** Waits until the initialisation started last has finished. */
	public static void waitForInitialization() {
		Thread t;
		// The field is read under the class lock, but join runs outside it, so an initialize call
		// is not blocked while another thread waits.
		synchronized (Initializer.class) {
			t = thread;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the flag is set again so the caller can still
				// see it.
				Thread.currentThread().interrupt();
			}
		}
	}
}
