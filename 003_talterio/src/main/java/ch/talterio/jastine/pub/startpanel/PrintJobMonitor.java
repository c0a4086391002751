package ch.talterio.jastine.pub.startpanel;

import java.beans.PropertyChangeListener;

/**
 * Reports the progress of printing: its value is the number of print jobs; listeners are told of
 * each finished job.
 */
public interface PrintJobMonitor {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	int getValue();

	void setValue(int value);

	/**
	 * The default methods only forward under other names, so an implementation needs just the four
	 * abstract methods.
	 */
	default void addListener(PropertyChangeListener listener) {
		addPropertyChangeListener(listener);
	}

	default void removeListener(PropertyChangeListener listener) {
		removePropertyChangeListener(listener);
	}

	/** The number of print jobs (the value). */
	default int getJobCount() {
		return getValue();
	}
}
