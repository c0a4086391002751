package ch.talterio.jfw.action;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds one instance of each action class (and one per parameter for parameterized actions),
 * so menus, toolbars and code enabling or running an action share the same object.
 */
public class ActionRegistry {
	private static final Logger LOG = Logger.getLogger(ActionRegistry.class);

	/**
	 * Keyed by a list [class, argument list]; list equality lets equal arguments share one action.
	 */
	private static final Map<Object, Object> ACTIONS = new HashMap<Object, Object>();

	protected ActionRegistry() {
	}

	/** The shared instance of the action class, made on first use. */
	public static <T> T getAction(Class<T> actionClass) {
		return getParameterizedAction(actionClass, null);
	}

	public static <T> T get(Class<T> actionClass) {
		return getAction(actionClass);
	}

	public static <T> T lookup(Class<T> actionClass) {
		return getAction(actionClass);
	}

	public static <T> T lookupAction(Class<T> actionClass) {
		return getAction(actionClass);
	}

	/**
	 * The shared instance of the action class for the parameter (an array is passed as the
	 * constructor's arguments), made on first use.
	 */
	public static synchronized <T> T getParameterizedAction(Class<T> actionClass, Object parameter) {
		// No parameter means no arguments; an array is spread into the arguments, anything else is
		// one argument.
		Object[] args = parameter == null ? new Object[0]
				: parameter instanceof Object[] ? (Object[]) parameter : new Object[] { parameter };
		// getParameterizedAction(A.class, 5) and (A.class, new Object[] { 5 }) give the same key
		// and action.
		List<Object> key = Arrays.asList(actionClass, Arrays.asList(args));
		Object action = ACTIONS.get(key);
		// Made under the class lock, so each key gets one instance; a failed construction stores
		// nothing.
		if (action == null) {
			action = instantiate(actionClass, args);
			ACTIONS.put(key, action);
		}
		return actionClass.cast(action);
	}

	/** The actions made so far. */
	public static synchronized List<Object> getActions() {
		return new java.util.ArrayList<Object>(ACTIONS.values());
	}

	public static <T> T newAction(Class<T> actionClass) {
		return getAction(actionClass);
	}

	public static <T> T newAction(Class<T> actionClass, Object parameter) {
		return getParameterizedAction(actionClass, parameter);
	}

	public static <T> T createAction(Class<T> actionClass) {
		return getAction(actionClass);
	}

	public static <T> T createAction(Class<T> actionClass, Object parameter) {
		return getParameterizedAction(actionClass, parameter);
	}

	public static <T> T create(Class<T> actionClass, Object parameter) {
		return getParameterizedAction(actionClass, parameter);
	}

	private static Object instantiate(Class<?> actionClass, Object[] args) {
		// The first declared constructor whose arity and converted arguments fit is used; the
		// reflection order is unspecified.
		for (Constructor<?> c : actionClass.getDeclaredConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length != args.length) continue;
			Object[] converted = new Object[args.length];
			boolean fits = true;
			for (int i = 0; i < args.length && fits; i++) {
				converted[i] = convert(args[i], types[i]);
				// A null argument fits only a non-primitive parameter; a failed conversion also
				// gives null and rejects this constructor.
				fits = converted[i] != null || args[i] == null && !types[i].isPrimitive();
			}
			if (!fits) continue;
			try {
				// Lets private and package-private constructors be used.
				c.setAccessible(true);
				return c.newInstance(converted);
			} catch (Exception e) {
				LOG.error("cannot create action " + actionClass.getName(), e);
				throw new IllegalStateException("cannot create action " + actionClass.getName(), e);
			}
		}
		throw new IllegalArgumentException("no constructor of " + actionClass.getName() + " for " + Arrays.toString(args));
	}

	/** The argument as the parameter type (numbers and strings are turned into each other), else null. */
	private static Object convert(Object arg, Class<?> type) {
		if (arg == null) return null;
		if (type.isInstance(arg)) return arg;
		if (type == String.class) return String.valueOf(arg);
		// Primitive types never pass isInstance, so int and boolean need these checks. Numbers are
		// cut by intValue; text is trimmed and parsed, " 42 " gives 42.
		if ((type == int.class || type == Integer.class)) {
			if (arg instanceof Number) return ((Number) arg).intValue();
			try {
				return Integer.valueOf(arg.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// A boolean parameter takes only a Boolean; no text is parsed.
		if (type == boolean.class && arg instanceof Boolean) return arg;
		return null;
	}
}
