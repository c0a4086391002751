package ch.talterio.taxmodel.boot;

import ch.talterio.jastine.TaxManager;

/**
 * Initialisation of the tax model at start-up: creates a model of the registered class once, so
 * that its forms and definitions are loaded before the first document is opened.
 */
public class TaxModelBootstrap implements Runnable {

	public void run() {
		// Set before the model exists, so its pages find a navigator.
		TaxManager.getInstance().setNavigator(new ch.talterio.taxmodel.PageNavigator());
		TaxManager.getInstance().createTaxModel();
	}
}
