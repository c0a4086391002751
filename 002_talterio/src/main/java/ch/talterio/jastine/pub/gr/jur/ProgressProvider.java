package ch.talterio.jastine.pub.gr.jur;

import java.beans.PropertyChangeListener;

/**
 * Quelle des Fortschritts einer Arbeit (z.B. des Drucks): die Anzahl Schritte und die Listener,
 * denen jeder Schritt als Property-Change gemeldet wird.
 */
public interface ProgressProvider {

	void addListener(PropertyChangeListener listener);

	void removeListener(PropertyChangeListener listener);

	/** Anzahl Schritte der Arbeit. */
	int getValue();

	/**
	 * Sets the number of steps that getValue reads.
	 */
	void setValue(int value);
}
