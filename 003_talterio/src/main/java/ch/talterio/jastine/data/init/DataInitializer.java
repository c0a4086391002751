package ch.talterio.jastine.data.init;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.data.record.AppContext;

/**
 * Sets up the program's data around an import: reads the data of the source (the code tables)
 * anew, has the values of the current form data calculated anew, and makes a record's form data
 * the current one.
 */
public class DataInitializer {

	private final Object source;

	/** @param source the program's data source (NatDataSource) */
	public DataInitializer(Object source) {
		this.source = source;
	}

	/** Reads the code tables anew on their next use. */
	public void reload() {
		// Clears the cache only; tables are read again on their next getCodeTable.
		Core.getInstance().getResourceContext().clearCodeTables();
	}

	/**
	 * Calculates the default and calculated values of the current form data anew.
	 * @param mode the initialisation mode of the settings (jastine.pub.datainit.mode); 0: none
	 */
	public void loadDefaults(int mode) {
		// With mode 0 or no form data nothing is recalculated.
		if (mode != 0 && Core.getInstance().hasFormData()) {
			Core.getInstance().getFormData().recalculate();
		}
	}

	/** Makes the record's form data the current one (none for a null record). */
	public void loadRecord(AppContext record) {
		// A null record falls back to empty form data in setFormData.
		Core.getInstance().setFormData(record == null ? null : record.getFormData());
	}
}
