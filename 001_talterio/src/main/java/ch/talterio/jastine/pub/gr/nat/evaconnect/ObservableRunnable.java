package ch.talterio.jastine.pub.gr.nat.evaconnect;

import java.util.Observable;

/**
 * A runnable whose progress can be observed.<br>
 *
 */
public abstract class ObservableRunnable extends Observable implements Runnable {
}
