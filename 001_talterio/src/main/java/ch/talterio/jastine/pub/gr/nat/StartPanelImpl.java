/*
 * Serves the start screen: requests to open, show or start with files go to the Start singleton,
 * mostly deferred onto the Swing event thread, and two of them clear the main frame's busy state
 * afterwards. Two discovery methods build sorted TefFile arrays, one from the current recent list
 * and save directory, one for migration from the previous year's recent list and save directories.
 * Both filter directory entries by an extension property. It also lists the service actions and
 * reports readiness from the license monitor.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.actions.AutoDeadlineExtensionAction;
import ch.talterio.actions.LawsAction;
import ch.talterio.actions.ManualAction;
import ch.talterio.actions.NewFormAction;
import ch.talterio.actions.RichtlinienAction;
import ch.talterio.jastine.core.start.StartPanel;
import ch.talterio.jastine.core.start.TefFile;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.data.recent.LastUsedProvider;
import ch.talterio.jastine.pub.lastused.LastUsedTaxFile;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserProperties;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.io.ResolvedFile;
import javax.swing.Action;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Implementation of the StartPanel Interface.
 */
public class StartPanelImpl implements StartPanel {

	static Logger LOG = Logger.getLogger("jastine.pub.gr.nat.GRStartPanelImpl");
	
	// ----------------------------------------------
	// --- StartPanel Interface methods
	// ----------------------------------------------

	/**
	 * Opens ONE StE file.
	 */
	@Override
	public void openFile(final TefFile tef) {
		// A null tef becomes a null array, not an array holding null, so Start.newTaxReturn
		// receives null.
		if (tef != null) {
			openFiles(new TefFile[] {tef});
		}
		else {
			openFiles(null);
		}
	}

	/**
	 * This method provides a hook into the product for files to be opened
	 * @param files files that user wants to open
	 */
	@Override
	public void openFiles(final TefFile[] files) {
		// invokeLater defers the work to the event thread, so this returns before newTaxReturn
		// runs; files must be final for the anonymous Runnable to capture it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Start.getInstance().newTaxReturn(files);
			}
		});
	}
	/**
	 * This method provides the hook to return to start panel
	 */
	@Override
	public void returnToStartPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runs the registered NewFormAction with a synthetic event whose source is the
				// Runnable, then clears the busy state; both steps run together on the event
				// thread.
				ActionRegistry.getAction(NewFormAction.class).actionPerformed(new ActionEvent(this, 0, "returnToStartPanel"));
				PathUtil.setBusy(Start.getInstance().getMainFrame(), false);
			}
		});
	}

	@Override
	public void showFile(final TefFile tef) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The busy state is cleared only after openFile has returned on the event thread.
				Start.getInstance().openFile(tef);
				PathUtil.setBusy(Start.getInstance().getMainFrame(), false);
			}
		});
	}

	
	@Override
	public void startWithFile(final TefFile tef) {
		// The license state is read once and handed to the AttachmentHolder; validateForm runs
		// synchronously on the caller's thread, and only then is showing the form queued on the
		// event thread.
		boolean isLicensed = LicenseMonitor.getInstance().isLicensed();
		Start.getInstance().validateForm(new AttachmentHolder(tef, isLicensed));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Start.getInstance().showFormBlocked();
			}
		});
	}
	/**
	 * Returns the product icon.
	 * @return the product icon, as a Swing ImageIcon
	 */
	@Override
	public ImageIcon getIcon() {
		// A new ImageIcon is built from the resource on each call.
		return (new ImageIcon(ResourceManager.getInstance().getResource("SofTax32.gif")));
	}

	/**
	 * Returns a List of Tef Files with the ones that can be opened from this StartPanel.
	 * @return a List of Tef Files.
	 */
	@Override
	public TefFile[] getOpenableFiles() {
		// Combines the recent list of the provider created for the import directory with
		// save-directory files ending in the configured extension. Problems are logged, not
		// thrown, so the array may be empty but is never null.
		LOG.debug("getOpenableFileList() called ---->");
		LOG.debug("Read From Last Used ---->");
		final ArrayList list = new ArrayList();
		// An unset _ImportDir leaves importDir null, and it is still passed to
		// LastUsedProvider.create below.
		ResolvedFile importDir = null;
		// Ablesen des Verzeichnisses in welchem TEF Dateien zur Verarbeitung
		// stehen!
		if (UserProperties.getInstance().getProperty("_ImportDir") != null) {
			importDir = new ResolvedFile(UserProperties.getInstance().getProperty("_ImportDir"));
		}
		if (importDir != null) {
			LOG.debug("IMPORTDIR:" + importDir.getAbsolutePath());
		} else {
			LOG.error("IMPORTDIR is NULL");
			LOG.warn("IMPORTDIR PROPERTY: " + UserProperties.getInstance().getProperty("_ImportDir"));
		}
		// Auslesen der zuletzt genutzten Steuerdatei
		LastUsedProvider lastUsedProvider = LastUsedProvider.create(importDir, null);
		if (lastUsedProvider == null) {
			LOG.error("lastUsedProvider ist NULL");
		}
		if ((lastUsedProvider != null)
				&& (lastUsedProvider.getCurrentList() == null)) {
			LOG.error("lastUsedProvider.getCurrentList() ist NULL");
		}
		if ((lastUsedProvider != null)
				&& (lastUsedProvider.getCurrentList() != null)) {
			LOG.debug("Size of CurrentList: "
					+ lastUsedProvider.getCurrentList().size());
			// Each recent entry becomes a TefFile of its file; only LastUsedTaxFile entries pass
			// on their accomplished flag, other RecentFile types keep the TefFile default.
			Iterator i = lastUsedProvider.getCurrentList().iterator();
			while (i.hasNext()) {
				TefFile infs;
				RecentFile lu_file = (RecentFile) i.next();
				if ((lu_file != null) && (lu_file.getFile() != null)) {
					LOG.debug("Prozess LU-File: "
							+ lu_file.getFile());
				}
				if ((lu_file != null) && (lu_file.getFile() == null)) {
					LOG.error("LU File HAS NO FILE");
				}
				if (lu_file == null) {
					LOG.warn("Iterated LU-File is NULL");
				}
				infs = new TefFile(lu_file.getFile());
				if (infs != null) {
					// UBER-HIER-IST-ACCOMPLISHED
					if (lu_file instanceof LastUsedTaxFile) {
						LOG.debug("Setting accomplished to: " + ((LastUsedTaxFile)lu_file).isAccomplished());
						infs.setAccomplished(((LastUsedTaxFile)lu_file).isAccomplished());
					}
					// Recent entries are added without a duplicate check; only directory files
					// below are checked against the list.
					list.add(infs);
				}}
		}
		LOG.debug("Read From Default Directory ---->");
		TefFile file;
		final String fileTypeExtension;
		// Auslesen des Verzeichnisses mit den Steuedateien (defaultDir Property)
		// FileTyp muss vorgegeben werden als Property: jastine.pub.filetyp !!
		String defaultDirName = UserProperties.getInstance().getProperty("_SaveDir");
		File[] files;
		LOG.debug("defaultDir Name: "
				+ defaultDirName);
		ResolvedFile defaultDir = null;
		// An unset _SaveDir leaves defaultDir null and skips the directory scan.
		if (defaultDirName != null) {
			defaultDir = new ResolvedFile(defaultDirName);
		}
		if (defaultDir != null) {
			LOG.debug("DefaultDir: "
					+ defaultDir.getAbsolutePath());
			LOG.debug("DefaultDir is Directory? "
					+ defaultDir.isDirectory());
		} else {
			LOG.error("Default DIR IS NULL");
		}
		if ((defaultDir != null) && (defaultDir.isDirectory()) ) {
			// The extension property is read only when the save directory exists.
			fileTypeExtension = UserProperties.getInstance().getProperty("jastine.pub.filetyp");
			LOG.debug("FileTypeExtension: "
					+ fileTypeExtension);
			files = defaultDir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// Accepts only existing regular files whose lower-cased name ends with the
					// lower-cased extension; e.g. with ".abc", "Report.ABC" matches and a
					// directory "x.abc" does not. An unset property accepts nothing.
					if (pathname != null) {
						if ((pathname.isFile())
								&& (pathname.exists())
								&& (fileTypeExtension != null)
								&& (pathname.getName().toLowerCase()
										.endsWith(fileTypeExtension.toLowerCase()))) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			});
			// listFiles can return null, e.g. when the directory cannot be read; that is logged
			// and adds nothing.
			if (files != null) {
				LOG.debug("File list size: "
						+ files.length);
				for (File defaultDirFile : files) {
					if (defaultDirFile == null) {
						LOG.warn("file list file is NULL");
					} else {
						LOG.debug("Prozess file list file: "
								+ defaultDirFile.getAbsolutePath());
					}
					file = new TefFile(defaultDirFile);
					// contains compares through TefFile.equals, so a file already taken from the
					// recent list is skipped when equals treats the two as equal.
					if (!list.contains(file)) {
						list.add(file);
					}
				}
			} else {
				LOG.error("File list is NULL (files)");
			}
		}
		// Sortieren der Listen
		Collections.sort(list);
		// The sort just above uses TefFile's natural order, which needs TefFile to be Comparable;
		// getMigrateableFiles sorts by name ignoring case instead.
		return (TefFile[]) list.toArray(new TefFile[list.size()]);
	}

	/**
	 * Returns a List of Tef Files with the ones that can be migrated from this StartPanel.
	 * @return a List of Tef Files.
	 */
	@Override
	public TefFile[] getMigrateableFiles() {
		// Mirrors getOpenableFiles for the previous period: the previous year's recent list, plus
		// files with the earlier-period extension from that year's save directory and the
		// configured earlier-period directory, de-duplicated and sorted by name.
		LOG.debug("getMigrateableFileList() called ---->");
		LOG.debug("Read From Last Used ---->");
		final ArrayList list = new ArrayList();

		// Auslesen des letzten LU-File-Eintrages aus dem Vorjahr
		final File thisFile = Environment.getInstance().getUserDataDirectory();
		final File parent = thisFile.getParentFile();
		final String fileName = 
			ProductConstants.PREVIOUS_FULL_NAME + ".properties";
		final File lastYearFullDir = new File(parent, 
			ProductConstants.PREVIOUS_FULL_NAME);
		final File lastYearFileName = new File(lastYearFullDir, fileName);
		Properties props = new Properties();
		try {
			// A missing or unreadable file is only logged; props then stays empty, so _SaveDir
			// below is null and only the earlier-period directory is scanned.
			props.load(new FileInputStream(lastYearFileName));
		} catch (Exception e) {
			LOG.warn("could not load last year UserProperties" + lastYearFileName, e);
		}
		// The provider is created from the properties file itself, and its last-year list is read
		// rather than the current list.
		LastUsedProvider lastUsedProvider = LastUsedProvider.create(lastYearFileName, null);
		if (lastUsedProvider == null) {
			LOG.error("lastUsedProvider ist NULL");
		}
		if ((lastUsedProvider != null)
				&& (lastUsedProvider.getLastYearList() == null)) {
			LOG.error("lastUsedProvider.getLastYearList() ist NULL");
		}
		if ((lastUsedProvider != null)
				&& (lastUsedProvider.getLastYearList() != null)) {
			LOG.debug("Size of LastYearList: " + lastUsedProvider.getLastYearList().size());
			Iterator i = lastUsedProvider.getLastYearList().iterator();
			while (i.hasNext()) {
				RecentFile lu_file = (RecentFile) i.next();
				if ((lu_file != null) && (lu_file.getFile() != null)) {
					LOG.debug("Prozess LU-File: " + lu_file.getFile());
				}
				if ((lu_file != null) && (lu_file.getFile() == null)) {
					LOG.error("LU File HAS NO FILE");
				}
				if (lu_file == null) {
					LOG.warn("Iterated LU-File is NULL");
				}
				TefFile infs = null;
				infs = new TefFile(lu_file.getFile());
				if (infs != null) {
					if (lu_file instanceof LastUsedTaxFile) {
						LOG.debug("Setting accomplished to: "
								+ ((LastUsedTaxFile)lu_file).isAccomplished());
						infs.setAccomplished(((LastUsedTaxFile)lu_file).isAccomplished());
					}
					list.add(infs);
				}
			}
		}
		
		// Index 0 is the previous year's save directory, index 1 the configured earlier-period
		// save directory.
		String[] directories = {
			// Saveverzeichnis des letzten Jahres
			props.getProperty("_SaveDir"), 
			// Saveverzeichnis aller Jahre ausser des letzten
			UserProperties.getInstance().getProperty("jastine.pub.savedirvorperiode") 
			};
		// im eigenen Saveverzeichnis nicht suchen!
		if (directories[0] == null || directories[0] == directories[1]) {
			// Reached when index 0 is missing or the same reference as index 1; the array then
			// holds index 1 alone, so that directory is scanned once.
			String[] altDirectories = {directories[1]};
			directories = altDirectories;
		}
		for (int i = 0, iSz = directories.length; i < iSz; i++) {
			String defaultDirName = directories[i];
			LOG.debug("Directory Name (migrate): " + defaultDirName);
			ResolvedFile defaultDir = null;
			if (defaultDirName != null) {
				defaultDir = new ResolvedFile(defaultDirName);
			}
			if (defaultDir != null) {
				LOG.debug("Directory: " + defaultDir.getAbsolutePath());
				LOG.debug("Directory is Directory? " + defaultDir.isDirectory());
			} else {
				LOG.error("Directory IS NULL");
			}
			if ((defaultDir != null) && (defaultDir.isDirectory())) {
				// Uses jastine.pub.filetypvorperiode, so these files may carry a different
				// extension than the ones getOpenableFiles lists.
				final String fileTypeExtension = UserProperties.getInstance().getProperty("jastine.pub.filetypvorperiode");
				LOG.debug("FileTypeExtension: " + fileTypeExtension);
				File[] files = defaultDir.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						if (pathname != null) {
							if ((pathname.isFile())
									&& (pathname.exists())
									&& (fileTypeExtension != null)
									&& (pathname.getName().toLowerCase().endsWith(fileTypeExtension.toLowerCase()))) {
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				});
				if (files != null) {
					LOG.debug("migrate files list size: " + files.length);
					for (File defaultDirFile : files) {
						if (defaultDirFile == null) {
							LOG.warn("file list file is NULL");
						} else {
							LOG.debug("Prozess file list file: " + defaultDirFile.getAbsolutePath());
						}
						TefFile myFile = new TefFile(defaultDirFile);
						// Skips files already listed, whether from the recent list or the other
						// directory.
						if (!list.contains(myFile)) {
							list.add(myFile);
						}
					}
				} else {
					LOG.error("File list is NULL (migrate files)");
				}
			}
		}
		// Orders by file name ignoring case, e.g. "b.x" before "C.x"; List.sort is stable, so
		// equal names keep their insertion order.
		Comparator comparator = new Comparator() {

			public int compare(Object o1, Object o2) {
				return ((TefFile)o1).getName().compareToIgnoreCase(((TefFile)o2).getName());
			}
			
		};
		list.sort(comparator);
		return (TefFile[]) list.toArray(new TefFile[list.size()]);
	}
	
	public int getYear() {
		// Same year constant that DATA_DIR is built from.
		return ProductConstants.CURRENT_YEAR;
	}

	/**
	 * Returns the service set for this start panel.
	 */
	public Action[] getServices() {
		// Services keep this fixed order; the target array of size four matches the four actions
		// added, so toArray fills it directly.
		final ArrayList services = new ArrayList(4);
		services.add(ActionRegistry.getAction(ManualAction.class));
		services.add(ActionRegistry.getAction(LawsAction.class));
		services.add(ActionRegistry.getAction(RichtlinienAction.class));
		services.add(ActionRegistry.getAction(AutoDeadlineExtensionAction.class));
		
		return (Action[]) services.toArray(new Action[4]);
	}
	/**
	 * @return state of license/registration.
	 * If the application is properly registered and licensed, method isLicensed()
	 * of LicenseMonitor should return true.
	 */
	@Override
	public boolean isReady() {
		// Readiness depends solely on LicenseMonitor's license state.
		if (!LicenseMonitor.getInstance().isLicensed()) {
			return (false);
		}
		return (true);
	}	
	/**
	 * @return always true.
	 */
	@Override
	public boolean isSupported() {
		return true;
	}
}
