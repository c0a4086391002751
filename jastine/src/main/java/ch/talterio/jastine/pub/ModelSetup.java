package ch.talterio.jastine.pub;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.persistence.document.TaxDocument;

/**
 * Registers the program's tax model class with the framework and the documents, which then create
 * their models from it.
 */
public final class ModelSetup {

	private ModelSetup() {
	}

	public static void register(Class taxModelClass) {
		// Both get the same class, so the framework and the documents create the same model type.
		TaxManager.getInstance().setTaxModelClass(taxModelClass);
		TaxDocument.setModelClass(taxModelClass);
	}
}
