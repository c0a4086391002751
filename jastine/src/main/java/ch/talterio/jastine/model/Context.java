package ch.talterio.jastine.model;

/**
 * The tax data as gr.nat's dialogs see it (a "context"): elements by path ("StaticElements|MDT_NArt")
 * and the model's mode (edition). The tax model ({@link AutosaveListener}, 006 TaxModel) is one.
 */
public interface Context {

	ModelNode getElement(String path);

	int getMode();

	/** The forms of the data (their locale, e.g. getSettings().setLocale(locale)). */
	FormModel getOwner();

	default FormModel getSettings() {
		return getOwner();
	}

	/** The model's edition: its mode (1 = trial/test). */
	default int getEdition() {
		// Edition and mode are the same number; the model keeps no separate edition value.
		return getMode();
	}
}
