package ch.talterio.jastine.pub.gr.jur.install;

import ch.talterio.jfw.tools.JfwWindowsNative;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 *	provides actions for uninstalling context protection
 */
public class ContextProtection extends CustomCodeAction
{
	private static final String REGPATH_PROFILELIST     = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows NT\\CurrentVersion\\ProfileList";
	private static final String REGKEY_PROFILESDIRECTORY= "ProfilesDirectory";
	private static String PROTECTION_FOLDER1 = "{F6H368Q1-MM07-GR16-C520-00T0D014VC60}";
	private static String PROTECTION_FOLDER2 = "{Q168H3F6-20C5-16GR-07MM-60VC14D0T000}";
	private static String PROTECTION_FILE3   = "60VC14D0-20C5-16GR-07MM-Q168H3F6T000.ini";

	private static boolean localizationDone  = false;
	private String CP_Locales;

	private static String installStatus;
	private static String uninstallStatus;
	private static String uninstallFailure;

	public ContextProtection()
	{
		// On platforms other than Windows the searched names get a leading dot, the form hidden
		// entries take there; the fields are static, so the change applies to every later search.
		if (!System.getProperty("os.name").startsWith("Windows"))
		{
			PROTECTION_FOLDER1 = "." + PROTECTION_FOLDER1;
			PROTECTION_FOLDER2 = "." + PROTECTION_FOLDER2;
			PROTECTION_FILE3   = "." + PROTECTION_FILE3;
		}
		installStatus = "Installing Data Server";
		uninstallStatus = "Uninstalling Data Server";
		uninstallFailure = "Unable to remove Data Server";
	}
	
  /**
   * The installation action
   * @param ip The run time InstallerProxy. 
   */
	public void install(InstallerProxy ip) throws InstallException
	{
	}

  /**
   * The uninstallation action
   */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		// Must be read before initLocalizedStrings, which tests CP_Locales.
		CP_Locales = up.substitute("$CP_LOCALES_ENABLE$");
		initLocalizedStrings(up);

		boolean success = false;
		try
		{
			Vector foundFiles = new Vector();
			String[] profileDirs;
			String[] findFileNames = {PROTECTION_FOLDER1, PROTECTION_FOLDER2, PROTECTION_FILE3};

			// find the user profile directories
			if (System.getProperty("os.name").startsWith("Windows"))
			{
				// The registry value names the common parent of all user profiles; if it is
				// absent, the search falls back to the Windows directory.
				String profiles = JfwWindowsNative.getString(REGPATH_PROFILELIST, REGKEY_PROFILESDIRECTORY);
				String winDir = up.substitute("$lax.nl.env.WINDIR$");
				if (profiles == null)
				{
					profileDirs = new String[] {winDir};
				}
				else
				{
					profileDirs = new String[] {profiles};
				}
			}
			else if (System.getProperty("os.name").startsWith("Mac"))
			{
				profileDirs = new String[] {"/Users"};
			}
			else
			{
				profileDirs = new String[] {"/home", "/root"};
			}

			// find the folders to delete
			if (profileDirs != null)
			{
				for (int x=0; x < profileDirs.length; x++)
				{
					// Each root is searched in full; a missing or non-directory root is skipped by
					// findFiles.
					findFiles(new File(profileDirs[x]), findFileNames, foundFiles);
				}
			}

			// delete the folders
			success = true;
			// Deletion stops at the first failure, which leaves later matches in place and ends
			// the action with a nonfatal error.
			for (int x=0; x < foundFiles.size(); x++)
			{
				File file = (File) foundFiles.get(x);
				success = delete(file);
				if (!success)
				{
					break;
				}
			}
		}
		catch (Throwable t)
		{
			// An error before the deletion loop leaves success false, so it is still reported as a
			// nonfatal failure below.
			System.out.println("Cannot remove Context-Protection.\n" + t);
		}
		if (!success)
		{
			throw new NonfatalInstallException(uninstallFailure);
		}
	}

  public String getUninstallStatusMessage()
  {
    return uninstallStatus;
  }

  public String getInstallStatusMessage()
  {
    return installStatus;
  }

	/**
	 * Gets localized String for installer/uninstaller status line and error messages
	 */
	private void initLocalizedStrings(UninstallerProxy up)
	{
		// Get the strings only once
		if (!localizationDone && CP_Locales.equalsIgnoreCase("true"))
		{
			installStatus = up.getValue("ContextProtection.INSTALL_STATUS");
			uninstallStatus = up.getValue("ContextProtection.UNINSTALL_STATUS");
			uninstallFailure = up.getValue("ContextProtection.UNINSTALL_FAILURE");
		}
		localizationDone = true;
	}

	/**
	 * Recursively searches the specified folder for files or folders with one of the specified names
	 * @param startFolder The parent folder, i.e. the folder in which to search
	 * @param foundFiles A Vector to which found File objects are added; may be null
	 * @return true if at least one matching file or folder was found
	 */
	private static boolean findFiles(File startFolder, String[] fileNamesToFind, Vector foundFiles)
	{
		if (!startFolder.isDirectory())
		{
			return false;
		}
		// With a null list the matches are kept only in this local Vector, so the caller sees just
		// the return value.
		if (foundFiles == null)
		{
			foundFiles = new Vector();
		}

		boolean found = false;
		File[] files = startFolder.listFiles();
		if (files != null)
		{
			for (int x=0; x < files.length; x++)
			{
				// Links are not followed, so the search cannot loop or leave the profile tree. A
				// matching directory is searched before it is added, so matches inside it come
				// first in the list and are deleted before it.
				if (files[x].isDirectory() && !isLink(files[x]))
				{
					if (findFiles(files[x], fileNamesToFind, foundFiles))
					{
						found = true;
					}
				}
				for (int y=0; y < fileNamesToFind.length; y++)
				{
					if (files[x].getName().equals(fileNamesToFind[y]))
					{
						foundFiles.add(files[x]);
						found = true;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Tells whether the specified file is a symbolic link
	 */
	private static boolean isLink(File file)
	{
		try
		{
			// Only the parent is canonicalized, so links higher up the path do not count and any
			// remaining difference comes from this entry. An I/O error counts as a link, so the
			// entry is not followed.
			File candidate = new File(file.getParentFile().getCanonicalFile(), file.getName());
			return !candidate.getCanonicalFile().equals(candidate.getAbsoluteFile());
		}
		catch (IOException e)
		{
			return true;
		}
	}

	/**
	 * Deletes the specified file or folder and all its subfolders
	 */
	private static boolean delete(File fileOrFolderToDelete)
	{
		boolean successSoFar = true;
		// listFiles returns null for a plain file, which is then deleted directly. Children go
		// first because File.delete removes only empty directories.
		File[] files = fileOrFolderToDelete.listFiles();
		if (files != null)
		{
			for (int x=0; x < files.length; x++)
			{
				if (files[x].isDirectory())
				{
					// the recursive call also removes the subfolder itself
					successSoFar = delete(files[x]);
				}
				else
				{
					successSoFar = files[x].delete();
				}
				// After the first failure the remaining children and the folder itself are left,
				// and false is returned.
				if (!successSoFar)
				{
					break;
				}
			}
		}
		if (successSoFar)
		{
			successSoFar = fileOrFolderToDelete.delete();
		}
		return successSoFar;
	}
}
