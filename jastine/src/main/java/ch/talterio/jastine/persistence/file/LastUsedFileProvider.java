/*
 * Abstract store of last used and recent files, plus a static factory that builds the concrete
 * store by class name through reflection. createProvider creates the object through its
 * no-argument constructor. It then configures the object with localized defaults, optional
 * properties and the save directories and file types read from Settings. createDefault uses no
 * properties file and the configured class name. FilePersistenceSubSystem creates one this way,
 * then calls attach after opens and saves and registerFile after deletes.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.config.PersistenceProperties;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Defines the Interface for Managing Last Used Files.
 */
public abstract class LastUsedFileProvider
{
    /**
     * Class that createProvider uses when its className is null; setProviderClassName changes it
     * for all later calls, including createDefault.
     */
    private static String providerClassName = "ch.talterio.jastine.pub.C.A";
	
	protected static final Logger log = Logger.getLogger("JstAbstractLastUsedFileProvider");

	protected LastUsedFileProvider()
	{
	}

	/**
	 * called for file opens and saves.
	 */
	public abstract void attach(FileStorage storage, FileHandle fileHandle);

	/**
	 * Called for file deletes.
	 */
	public abstract void registerFile(FileHandle fileHandle);

	/**
	 * Returns the last used files for building the File menu
	 */
	public abstract ArrayList<? extends RecentEntry> getLastUsedFiles();
	
	/**
	 * Returns the recent files for building the File menu
	 */
	public abstract ArrayList<? extends RecentEntry> getRecentFiles();
	
	
	/**
	 * Set the PersistenceProperties
	 */
	protected abstract void setProperties(PersistenceProperties properties);
	
	/**
	 * Set the Default PersistenceProperties
	 */
	protected abstract void setDefaults(PersistenceProperties persistenceDesktop);
	
	/**
	 * Set the Save Directory from Settings
	 */
	protected abstract void setSaveDir(File saveDir);

	/**
	 * Set the File Type from Settings
	 */
	protected abstract void setFileType(String filetype);
	
	/**
	 * Set the PeriodicSave Directory from Settings
	 */
	protected abstract void setPeriodicSaveDir(File saveDir);

	/**
	 * Set the PeriodicSave File Type from Settings
	 */
	protected abstract void setPeriodicFileType(String filetype);

	
    public static String getProviderClassName()
    {
        return providerClassName;
    }
    
    public static void setProviderClassName(String name)
    {
        providerClassName = name;
    }

    public static LastUsedFileProvider createDefault()
	{
    	return createProviderFromFile((File)null, null);
	}

	public static LastUsedFileProvider createProvider(final PersistenceProperties properties, String className)
	{
		LastUsedFileProvider provider = null;
		
		String cls = (className != null ? className : getProviderClassName());
		
		try
		{
			// getDeclaredConstructor finds a no-argument constructor of any visibility, and
			// setAccessible lets a non-public one be called. A missing class or one that is not a
			// LastUsedFileProvider is caught as Throwable and leads to exit with status 1.
			Constructor d = Class.forName(cls).getDeclaredConstructor();
			d.setAccessible(true);
			provider = (LastUsedFileProvider) d.newInstance();
		}
		catch (Throwable e)
		{
			log.fatal("Could not create LastUsedFileProvider:" + getProviderClassName(), e);
			JfwApplication.exit(1);
		}
		
		// Configuration arrives in a fixed order: defaults, then the loaded properties (null when
		// none), then save directory and file type, then the periodic ones.
		provider.setDefaults(getSettings());
		
		provider.setProperties(properties);
		
		provider.setSaveDir(getSaveDir());
		provider.setFileType(getFileType());
		provider.setPeriodicSaveDir(getPeriodicSaveDir());
		provider.setPeriodicFileType(getPeriodicFileType());
		
		return provider;
	}

	/**
	 * A null or unusable file gives null properties rather than an error.
	 */
	public static LastUsedFileProvider createProviderFromFile(File propertiesFile, String className)
	{
		return createProvider(loadProperties(propertiesFile), className);
	}

	private static PersistenceProperties getSettings()
	{
		try
		{
			return Localization.getInstance().getProperties();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static PersistenceProperties loadProperties(File propertiesFile)
	{
		PersistenceProperties properties = null;

		// Only an existing regular file whose name ends in ".properties" is read; the check is
		// case-sensitive, so "a.PROPERTIES" is skipped. A read error also gives null, so partly
		// loaded properties are dropped.
		if (propertiesFile != null && propertiesFile.exists() && propertiesFile.isFile() && 
			propertiesFile.getName().endsWith(".properties"))
		{
			try
			{
				properties = new PersistenceProperties();
				try (FileInputStream in = new FileInputStream(propertiesFile))
				{
					properties.load(in);
				}
			}
			catch (Exception e)
			{
				properties = null;
			}
		}
		return properties;
	}

	private static File getSaveDir()
	{
		File dir = null;
		try
		{
			// If reading the setting or building the File throws (a null path makes the File
			// constructor throw), null is passed on instead.
			dir =  new File(Settings.getInstance().getString("_SaveDir"));
    	}
    	catch (Exception e)
    	{
    	} 
		return dir;
	}

	private static String getFileType()
	{
    	// Unlike the directory getters, this does not catch exceptions, so they leave
    	// createProvider.
    	return Settings.getInstance().getString("jastine.pub.filetyp");
	}

	private static File getPeriodicSaveDir()
	{
		File dir = null;
		try
		{
			dir =  new File(Settings.getInstance().getString("jastine.pub.savedirvorperiode"));
    	}
    	catch (Exception e)
    	{
    	} 
		return dir;
	}

	private static String getPeriodicFileType()
	{
    	return Settings.getInstance().getString("jastine.pub.filetypvorperiode");
	}
}
