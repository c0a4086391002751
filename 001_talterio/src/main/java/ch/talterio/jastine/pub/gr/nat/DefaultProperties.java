/*
 * Lazily created, synchronized singleton holding defaults loaded from the class-relative resource
 * DefaultProperties.properties; destruct resets it and drops the instance, so the next getInstance
 * builds a fresh one.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.config.AbstractDefaults;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DefaultProperties extends AbstractDefaults {
	
	public static final String DEADLINE_URL_KEY = "esoftax.deadlineextension.url";
	
	static final Logger LOG = Logger.getLogger(
		"pub.gr.nat.DefaultProperties");
	
	private static DefaultProperties instance = null;
	
	public synchronized static DefaultProperties getInstance() {
		if (instance == null) {
			instance = new DefaultProperties();
		}
		return instance;
	}
	
	public synchronized void destruct() {
		reset();
		instance = null;
	}
	
	protected void loadDefaults() {
		try {
			// An IOException while loading is logged, not rethrown.
			load(DefaultProperties.class.getResourceAsStream(
				"DefaultProperties.properties"));
		} catch (IOException iE) {
			LOG.error("Cannot initialize Defaults.", iE);
		}
	}

}
