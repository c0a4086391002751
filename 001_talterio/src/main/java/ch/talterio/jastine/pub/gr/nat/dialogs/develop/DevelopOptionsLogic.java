package ch.talterio.jastine.pub.gr.nat.dialogs.develop;

import java.util.Properties;

/**
 * Developer options of gr.nat (e.g. the dry run of the upload): an option switched to the state
 * "aktiv" is set as {@code jastine.<option>=true}, which is where the upload reads it
 * ({@code jastine.dryrun}).
 */
public class DevelopOptionsLogic {

	/** The state that switches an option on. */
	public static final String ACTIVE = "aktiv";

	public void setOption(Properties target, String option, String state) {
		// Any state other than "aktiv", null included, sets the option to "false".
		target.setProperty("jastine." + option, String.valueOf(ACTIVE.equals(state)));
	}
}
