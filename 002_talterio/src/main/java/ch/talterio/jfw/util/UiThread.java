package ch.talterio.jfw.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/** Runs a task on the event thread and waits for it (at once when called on the event thread). */
public final class UiThread {

	private UiThread() {
	}

	public static void execute(Runnable task) {
		// invokeAndWait throws on the event thread, so the task runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			// The interrupt flag is restored; the task may still run later.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
