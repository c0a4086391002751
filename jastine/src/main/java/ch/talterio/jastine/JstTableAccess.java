package ch.talterio.jastine;

/**
 * Writes the report data of the tax model (set by the program; see TaxManager.saveReport()).
 */
public interface JstTableAccess {

	/**
	 * TaxManager.saveReport() has this write the report data.
	 */
	void save();
}
