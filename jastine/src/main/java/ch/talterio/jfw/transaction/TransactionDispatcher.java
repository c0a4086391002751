package ch.talterio.jfw.transaction;

import ch.talterio.jfw.event.EventDispatcher;

/**
 * Hands value transactions to their listeners: another name of the event dispatcher (one
 * registry).
 */
public class TransactionDispatcher extends EventDispatcher {

	private static TransactionDispatcher instance;

	protected TransactionDispatcher() {
	}

	public static synchronized TransactionDispatcher getInstance() {
		if (instance == null) {
			instance = new TransactionDispatcher();
		}
		return instance;
	}
}
