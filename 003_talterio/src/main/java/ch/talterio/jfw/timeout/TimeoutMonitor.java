package ch.talterio.jfw.timeout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches one connection step: {@link #start()} arms it, {@link #stop()} disarms it; when the time runs out
 * first, the listener is told (on the monitor's timer thread) and {@link #hasTimedOut()} is true.
 */
public class TimeoutMonitor {

	private final ConnectionTimeoutListener listener;
	private final long millis;
	private Timer timer;
	private volatile boolean timedOut;

	public TimeoutMonitor(ConnectionTimeoutListener listener, long millis) {
		this.listener = listener;
		this.millis = millis;
	}

	public synchronized void start() {
		// A second start cancels the running timer first, so only the latest start can time out.
		stop();
		timedOut = false;
		// A daemon thread, so a pending timeout does not keep the program alive.
		timer = new Timer("TimeoutMonitor", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (TimeoutMonitor.this) {
					// Null means stop ran first; the listener is then not told.
					if (timer == null) {
						return;
					}
					timer = null;
					timedOut = true;
				}
				// Told outside the lock, so the listener may call start or stop without blocking
				// on this monitor.
				listener.onConnectionTimeout(TimeoutMonitor.this);
			}
		}, millis);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Not synchronized; timedOut is volatile.
	 */
	public boolean hasTimedOut() {
		return timedOut;
	}
}
