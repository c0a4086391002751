package ch.talterio.jfw;

import java.io.File;

/**
 * Where the running application is installed (program 002's name; the application is
 * {@link JfwApplication#thisApp}).
 */
public class ApplicationContext {

	private static final ApplicationContext INSTANCE = new ApplicationContext();

	private ApplicationContext() {
	}

	public static ApplicationContext getInstance() {
		return INSTANCE;
	}

	/** The program directory. */
	public File getBaseDir() {
		// The working directory at start (user.dir), not a stored install path.
		return new File(System.getProperty("user.dir"));
	}
}
