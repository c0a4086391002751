package ch.talterio.jastine.pub.config;

/**
 * Keys of the program settings of the returns list export (fiduciary list, CSV): filters for
 * finished and running returns and the name of the CSV file.
 */
public final class ConfigKeys {

	/**
	 * These strings are the stored setting names, so renaming one loses values already saved under
	 * it.
	 */
	public static final String LIST_STERK_FINISHED = "treuhand.liststerk.abgeschlossen";
	public static final String LIST_STERK_RUNNING = "treuhand.liststerk.laufend";
	public static final String LIST_STERK_CSV_NAME = "treuhand.liststerk.csvname";

	private ConfigKeys() {
	}
}
