package ch.talterio.valor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Start of the valuation server mode (EVAAbxValor): waits until the start work queued on the event
 * thread (main window, busy cursor, initialization) is done.
 */
public final class ValorStartup {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.EvaAbxValor");

	private ValorStartup() {
	}

	/** Returns when the event thread has run everything queued before this call. */
	public static void waitForInitialization() {
		// On the event thread the queue cannot be waited for: invokeAndWait would throw an Error.
		if (SwingUtilities.isEventDispatchThread()) {
			return;
		}
		try {
			// Events run in order, so this empty task runs only after all start work queued before
			// it.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// the queued start work is done once this runs
				}
			});
		} catch (InterruptedException e) {
			// Sets the flag again so the caller still sees the interrupt; the wait ends early.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			LOG.error("initialization failed", e.getCause());
		}
	}
}
