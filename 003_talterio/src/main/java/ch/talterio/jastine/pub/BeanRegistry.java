package ch.talterio.jastine.pub;

import ch.talterio.jastine.TaxManager;

/**
 * Registers the program's tax model class with the framework, which creates the model of
 * every new or opened tax return from it.
 */
public class BeanRegistry {

	/**
	 * Passes the class on unchanged; each call sets it again.
	 */
	public static void register(Class taxModelClass) {
		TaxManager.getInstance().setTaxModelClass(taxModelClass);
	}
}
