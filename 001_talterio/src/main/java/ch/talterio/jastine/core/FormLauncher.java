package ch.talterio.jastine.core;

import ch.talterio.jastine.model.Table;

/** Opens the form (page) that belongs to a row of a table, as a context dialog's action asks for. */
public interface FormLauncher {

	/** Carries out the dialog's method (e.g. the form to open) for the row of the table. */
	void launch(String method, Table table, int rowIndex);
}
