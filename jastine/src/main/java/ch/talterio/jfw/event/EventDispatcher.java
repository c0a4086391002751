package ch.talterio.jfw.event;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The program-wide event dispatcher. Listeners register for an event class (or for all events);
 * {@link #dispatch(Object)} hands an event to every listener registered for its class or a
 * super type, in registration order: an {@link EventListener} gets {@code eventReceived(Event)},
 * a {@link ModelEventListener} {@code eventReceived(ModelEvent)}, a {@link JfwEventListener}
 * {@code onEvent(JfwEvent)}. All names of this concept (EventBus, EventManager, EventQueue,
 * EventRegistry, JfwEventManager ...) share the one registry.
 */
public class EventDispatcher {

	private static final Logger log = Logger.getLogger("jfw.event.EventDispatcher");

	/**
	 * Each alias class keeps its own instance, and all of them share the static registrations
	 * list.
	 */
	private static EventDispatcher instance;

	/** Registrations: {type (null = all), listener}. */
	private static final List registrations = new ArrayList();

	protected EventDispatcher() {
	}

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	/**
	 * Duplicates are found by identity of both type and listener, so the same listener under two
	 * types makes two entries.
	 */
	public void addListener(Class type, Object listener) {
		synchronized (registrations) {
			for (int i = 0; i < registrations.size(); i++) {
				Object[] r = (Object[]) registrations.get(i);
				if (r[0] == type && r[1] == listener) {
					return;
				}
			}
			registrations.add(new Object[] { type, listener });
		}
	}

	/** Registers a listener for all events. */
	public void addListener(Object listener) {
		addListener((Class) null, listener);
	}

	public void removeListener(Class type, Object listener) {
		synchronized (registrations) {
			// Runs backwards so that removing an entry does not skip the next one.
			for (int i = registrations.size() - 1; i >= 0; i--) {
				Object[] r = (Object[]) registrations.get(i);
				if (r[0] == type && r[1] == listener) {
					registrations.remove(i);
				}
			}
		}
	}

	/** Removes every registration of the listener. */
	public void removeListener(Object listener) {
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				if (((Object[]) registrations.get(i))[1] == listener) {
					registrations.remove(i);
				}
			}
		}
	}

	public void dispatch(Object event) {
		if (event == null) {
			return;
		}
		Object[] regs;
		synchronized (registrations) {
			// Copied under the lock and delivered outside it. Listeners may add or remove
			// registrations during a dispatch, and the change applies from the next event.
			regs = registrations.toArray();
		}
		// A listener registered under several matching types (e.g. null and Event) still gets each
		// event once, at the position of its first registration.
		List done = new ArrayList();
		for (int i = 0; i < regs.length; i++) {
			Object[] r = (Object[]) regs[i];
			Class type = (Class) r[0];
			Object listener = r[1];
			// A null type matches every event; isInstance lets a registration for ModelEvent also
			// receive JfwEvents.
			if ((type == null || type.isInstance(event)) && !containsSame(done, listener)) {
				done.add(listener);
				deliver(listener, event);
			}
		}
	}

	private static boolean containsSame(List l, Object o) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i) == o) {
				return true;
			}
		}
		return false;
	}

	private static void deliver(Object listener, Object event) {
		try {
			// These checks do not exclude each other. A JfwEvent is also a ModelEvent and an
			// Event, so a listener implementing several interfaces gets one call per interface.
			if (listener instanceof EventListener && event instanceof Event) {
				((EventListener) listener).eventReceived((Event) event);
			}
			if (listener instanceof ModelEventListener && event instanceof ModelEvent) {
				((ModelEventListener) listener).eventReceived((ModelEvent) event);
			}
			if (listener instanceof JfwEventListener && event instanceof JfwEvent) {
				((JfwEventListener) listener).onEvent((JfwEvent) event);
			}
		} catch (RuntimeException e) {
			// A failing listener is logged and the rest still get the event; Errors are not
			// caught.
			log.error("listener failed on " + event, e);
		}
	}

	/**
	 * fire, fireEvent, post, publish and send all run the same synchronous dispatch.
	 */
	public void fire(Object event) {
		dispatch(event);
	}

	public void fireEvent(Object event) {
		dispatch(event);
	}

	public void post(Object event) {
		dispatch(event);
	}

	public void publish(Object event) {
		dispatch(event);
	}

	public void send(Object event) {
		dispatch(event);
	}

	/** Announces that a form instance got another name. */
	public void fireNameChanged(Object command) {
		dispatch(command);
	}

	/** Announces that a form instance was shown or hidden. */
	public void fireVisibilityChanged(Object command) {
		dispatch(command);
	}
}
