/*
 * Creates the configured provider of recently used and autosaved tax-return files by reflection,
 * then hands it its configuration. create() resolves an implementation class name and instantiates
 * it through its declared no-argument constructor. It then pushes in the application properties,
 * the caller's properties and four values read from Settings, using the protected setters that
 * subclasses implement. createDefault and createFromFile both funnel into create; createFromFile
 * first loads an optional properties file.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.ApplicationContext;
import ch.talterio.jfw.Program;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.config.ConfigProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class AbstractLastUsedFileProvider {

	protected static final Logger logger = Logger.getLogger("JstAbstractLastUsedFileProvider");

	/**
	 * Default implementation class used when create() gets a null class name. It is mutable static
	 * state, so setProviderClassName changes what every later createDefault call builds.
	 */
	private static String PROVIDER_CLASS_NAME = "ch.talterio.jastine.pub.C.A";

	protected AbstractLastUsedFileProvider() {
	}

	/**
	 * Stellt Dateien wieder her.
	 * 
	 * @param fileManager
	 * @param fileBeingOpened
	 *            Die Datei, die gerade geöffnet wird.
	 */
	abstract public void restoreFiles(TaxModelSource fileManager, SteuererklaerungFile fileBeingOpened);

	/**
	 * Die zuletzt benutzten Dateien.
	 */
	abstract public ArrayList<? extends LastUsedFile> getLastUsedFiles();

	/**
	 * Die automatisch gesicherten Dateien.
	 */
	abstract public ArrayList<? extends LastUsedFile> getAutosavedFiles();

	/**
	 * Diese Methode eignet sich zum Mitteilen der Tatsache, dass ein File nun
	 * zuletzt geöffnet ist/war.
	 */
	abstract public void addLastUsedFile(SteuererklaerungFile f);

	abstract protected void setProperties(ConfigProperties props);

	abstract protected void setAppProperties(ConfigProperties props);

	abstract protected void setSaveDirectory(File saveDirectory);

	abstract protected void setFileType(String fileType);

	abstract protected void setPreviousSaveDirectory(File previousSaveDirectory);

	abstract protected void setPreviousFileType(String previousFileType);

	public static String getProviderClassName() {
		return PROVIDER_CLASS_NAME;
	}

	public static void setProviderClassName(String className) {
		PROVIDER_CLASS_NAME = className;
	}

	/**
	 * Der Impl-Name wird in PROVIDER_CLASS_NAME gehalten.
	 */
	public static AbstractLastUsedFileProvider createDefault() {
		return createFromFile(null, null);
	}

	/**
	 * Instanziiert ein LastUsedFileProvider-Objekt gemäss Konfigurationsoption.
	 * 
	 * @param props
	 *            Die Properties, die dem LastUsedFileProvider übergeben
	 *            werden.
	 * @param providerClassName
	 * 		Wenn null wird stattdessen PROVIDER_CLASS_NAME benutzt.
	 */
	public static AbstractLastUsedFileProvider create(ConfigProperties props, String providerClassName) {
		Constructor m;
		Object retobj = null;

		// A non-null argument overrides the default for this call only and leaves
		// PROVIDER_CLASS_NAME unchanged.
		String className = providerClassName != null ? providerClassName : getProviderClassName();

		try {
			Class c = Class.forName(className);

			// getDeclaredConstructor finds the no-argument constructor whatever its visibility,
			// and setAccessible lets a non-public one be invoked, such as a protected constructor
			// like this class's own.
			m = c.getDeclaredConstructor();

			m.setAccessible(true);

			retobj = m.newInstance((Object[]) null);

		} catch (Throwable e) {

			// Any failure is logged as fatal and the program exits with status 1. This covers an
			// unknown class, a class without a no-argument constructor, or a constructor that
			// throws.
			logger.fatal("Could not create LastUsedFileProvider:" + className, e); //$NON-NLS-1$
			Program.exit(1);
		}

		AbstractLastUsedFileProvider s = (AbstractLastUsedFileProvider) retobj;

		// All six setters run before the provider is returned, in this order. Any of the values
		// may be null, for example when no properties file was given or a setting is absent.
		s.setAppProperties(loadAppProperties());
		s.setProperties(props);
		s.setSaveDirectory(getSaveDirectory());
		s.setFileType(getFileType());
		s.setPreviousSaveDirectory(getPreviousSaveDirectory());
		s.setPreviousFileType(getPreviousFileType());

		return s;
	}

	/**
	 * {@link #create}
	 */
	public static AbstractLastUsedFileProvider createFromFile(File properties, String providerClassName) {
		// A null or unusable file yields null properties, which create passes unchanged to
		// setProperties.
		return create(loadPropertiesFile(properties), providerClassName);
	}

        private static ConfigProperties loadAppProperties() {
	    try {
		// Any exception from the application context becomes a null result instead of stopping
		// provider creation.
		return ApplicationContext.getInstance().getProperties();
	    } catch (Exception e) {
		return null;
	    }
	}

        private static ConfigProperties loadPropertiesFile(File properties) {

		ConfigProperties props = null;

		// Only an existing regular file whose name ends in .properties is read. Anything else,
		// including null, returns null without opening a stream.
		if (properties != null && properties.exists() && properties.isFile()
				&& properties.getName().endsWith(".properties")) { //$NON-NLS-1$

			props = null;

			props = new ConfigProperties();

			FileInputStream in = null;

			try {

				in = new FileInputStream(properties);

				props.load(in);

			} catch (Exception e) {

				// A load failure discards the partly filled properties so callers get null rather
				// than a partial set. The finally block still closes the stream.
				props = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return props;
	}

	private static File getSaveDirectory() {
		File saveDirectory = null;
		try {
			// If _SaveDir is not set, new File(null) throws NullPointerException, and the empty
			// catch turns that into a null directory.
			saveDirectory = new File(Settings.getInstance().getProperty("_SaveDir"));
		} catch (Exception e) {
		}
		return saveDirectory;
	}

	private static String getFileType() {
		// Unlike the directory lookups, this call has no catch, so an exception from Settings
		// propagates out of create.
		return Settings.getInstance().getProperty("jastine.pub.filetyp"); //$NON-NLS-1$
	}

	private static File getPreviousSaveDirectory() {
		File previousSaveDirectory = null;
		try {
			previousSaveDirectory = new File(Settings.getInstance()
					.getProperty("jastine.pub.savedirvorperiode")); //$NON-NLS-1$
		} catch (Exception e) {
		}
		return previousSaveDirectory;
	}

	private static String getPreviousFileType() {
		return Settings.getInstance().getProperty("jastine.pub.filetypvorperiode"); //$NON-NLS-1$
	}
}
