package ch.talterio.jfw.config;

import java.util.Properties;

/**
 * The stored settings of the program (see {@link ch.talterio.jfw.Settings#getProperties()}).
 */
public class PersistenceProperties extends JfwProperties {

	private static final long serialVersionUID = 1L;

	public PersistenceProperties() {
		super();
	}

	public PersistenceProperties(Properties defaults) {
		// Keys without a value of their own are answered from defaults.
		super(defaults);
	}
}
