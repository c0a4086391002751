package ch.talterio.jastine.pub.vs.nat.devoptions;

import java.util.Properties;

/**
 * Developer options (e.g. the dry run of the upload): an option is switched on with the state
 * "aktiv" and read back as {@code jastine.<option>=true}.
 */
public class DevelopOptionsLogic {

	public static final String ACTIVE = "aktiv";

	public void setOption(Properties target, String option, String state) {
		// Only the exact state "aktiv" gives true. Null, "Aktiv" or any other text writes
		// jastine.<option>=false.
		target.setProperty("jastine." + option, String.valueOf(ACTIVE.equals(state)));
	}
}
