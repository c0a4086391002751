package ch.talterio.connector;

import ch.talterio.jfw.ResourceLoader;

import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Connects the program's resources (texts, images, model files next to an anchor class) to the
 * framework in the background while the start goes on; {@link #waitForInitialization()} waits
 * until that is done.
 */
public class ConnectorService {

	static final Logger LOG = Logger.getLogger("connector.ConnectorService");

	/**
	 * Starts at zero, so waiting returns at once if initialize never ran.
	 */
	private static CountDownLatch done = new CountDownLatch(0);

	public static synchronized void initialize(final Class resourceAnchor) {
		done = new CountDownLatch(1);
		// Each thread releases the latch it was started with; a later initialize replaces done
		// without touching it.
		final CountDownLatch latch = done;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					ResourceLoader.getInstance().addBundle(resourceAnchor);
					// reads the texts once, so the first dialog does not wait for them
					ResourceBundle.getBundle(resourceAnchor.getName());
				} catch (RuntimeException e) {
					LOG.error("Ressourcen nicht geladen: " + resourceAnchor.getName(), e);
				} finally {
					// In finally, so waiters are released even after an Error that the catch does
					// not take.
					latch.countDown();
				}
			}
		}, "ConnectorService");
		// Daemon, so an unfinished load does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	public static void waitForInitialization() {
		CountDownLatch latch;
		synchronized (ConnectorService.class) {
			// Waits for the latch of the most recent initialize.
			latch = done;
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interruption ends the wait early and keeps the interrupt flag set.
			Thread.currentThread().interrupt();
		}
	}
}
