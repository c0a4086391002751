package ch.talterio.core.binding;

import ch.talterio.jastine.pub.BeanRegistry;
import ch.talterio.model.TaxModel;

/** Binds program 003 to the tax engine: its tax model class. */
public class EngineBinding implements Runnable {

	@Override
	public void run() {
		// After this, AppContext.createModel builds TaxModel instances.
		BeanRegistry.register(TaxModel.class);
	}
}
