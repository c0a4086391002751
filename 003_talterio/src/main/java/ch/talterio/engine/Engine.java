package ch.talterio.engine;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.pub.JstPubLifecycle;

/**
 * The tax engine of a program run without the desktop start (the FileTax batch tool): the
 * framework's tax set-up (JstPubLifecycle), batch mode unless interactive, then the program's
 * binding (its tax model). {@link #unInitialize()} tears it down in the reverse order.
 */
public final class Engine {

	private Engine() {
	}

	/** @param binding a Runnable class (no-arg) that binds the program to the engine */
	public static void initialize(Class binding, boolean interactive) throws Exception {
		// The framework set-up comes first and the binding runs last.
		JstPubLifecycle.initialize();
		// The binding class needs a no-arg constructor and must implement Runnable, else
		// initialize throws.
		TaxManager.getInstance().setBatchMode(!interactive);
		((Runnable) binding.getDeclaredConstructor().newInstance()).run();
	}

	public static void unInitialize() {
		JstPubLifecycle.shutdown();
		TaxManager.getInstance().destruct();
	}
}
