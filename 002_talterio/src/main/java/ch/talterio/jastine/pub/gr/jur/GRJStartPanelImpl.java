/*
 * Implements the start-panel contract for this module. It lists openable files, hands chosen files
 * to the application's Start singleton, and reports the modules, icon, year and licence-based
 * enabled state shown on the start screen. getOpenableFiles merges the current recent-files list
 * with matching files from the configured save directory. getMigrateableFiles does the same for
 * the previous period's recent list and save directories. Opening, importing and returning to the
 * start view are queued with SwingUtilities.invokeLater so they run on the Swing event thread
 * after the current event; the waiting variants set the main frame's wait cursor first and clear
 * it inside the queued task.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.actions.HelpAction;
import ch.talterio.actions.GuidelinesAction;
import ch.talterio.actions.LawCodesAction;
import ch.talterio.actions.NewAction;
import ch.talterio.jastine.ui.start.OpenableFile;
import ch.talterio.jastine.ui.start.StartPanel;
import ch.talterio.jastine.data.recent.AttachmentContext;
import ch.talterio.jastine.data.recent.LastUsedProvider;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.pub.files.AccomplishedRecord;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.ApplicationContext;
import ch.talterio.jfw.ResourceLocator;
import ch.talterio.jfw.io.LocalFile;
import ch.talterio.jfw.ui.CursorUtils;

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
 * Start panel of the application.
 */
public class GRJStartPanelImpl implements StartPanel {

	/**
	 * Shared by all instances; the category is a fixed string, not derived from the class object.
	 */
	static Logger logger = Logger.getLogger("jastine.pub.gr.jur.GRJStartPanelImpl");

	/**
	 * A null file becomes a null array, not an array holding null, so handleDroppedFiles receives
	 * no files at all.
	 */
	public void openFile(OpenableFile file) {
		if (file != null) {
			openFiles(new OpenableFile[]{file});
		} else {
			openFiles(null);
		}
	}
	public void openFiles(OpenableFile[] files) {
		// Copied into a final local so the anonymous Runnable can read it; this method returns
		// before the files are handled.
		final OpenableFile[] freeze_files = files;
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Start.getInstance().handleDroppedFiles(freeze_files);
            }
        });
	}


	/**
	 * The wait cursor is switched on synchronously and off only after NewAction has run on the
	 * event thread, so it stays visible across the queued work; the event's source is the Runnable
	 * and its command string is fixed.
	 */
	public void returnToStart() {
		CursorUtils.setWaitCursor(Start.getInstance().getMainFrame(), true);
		SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	ActionRegistry.getAction(NewAction.class).actionPerformed(new ActionEvent(this,0,"returnToStartPanel"));
					CursorUtils.setWaitCursor(Start.getInstance().getMainFrame(), false);
	            }
		});
	}

	/**
	 * Same cursor handling as returnToStart, but the queued task opens the given file through
	 * Start instead of running NewAction.
	 */
	public void openFileWaiting(OpenableFile file) {
		CursorUtils.setWaitCursor(Start.getInstance().getMainFrame(), true);
		final OpenableFile freeze_file = file;
		SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
				    Start.getInstance().openFile(freeze_file);
				    CursorUtils.setWaitCursor(Start.getInstance().getMainFrame(), false);
	            }
		});
	}

	/**
	 * Import file
	 */
	public void importFile(OpenableFile file) {
		// The document is checked only for an existing file, with the current licence state
		// carried in the AttachmentContext; the view reset below is queued in every case,
		// including a null or missing file.
		if (file != null && file.exists()) {
			boolean licensed = LicenseChecker.getInstance().isLicensed();
			Start.getInstance().checkDocument( new AttachmentContext(file, licensed));
		}
		SwingUtilities.invokeLater(new Runnable() {
		        public void run() {
		            Start.getInstance().resetDocumentView();
		        }
		});
	}

	/**
	 * Builds the start list in two passes: recent entries from LastUsedProvider first, then files
	 * in the _SaveDir directory whose names end in the jastine.pub.filetyp extension. Missing
	 * settings, providers or directories only log and leave that pass empty, so an empty array is
	 * a valid result.
	 */
	public OpenableFile[] getOpenableFiles() {
		logger.debug("getOpenableFileList() called ---->");

		logger.debug("Read From Last Used ---->");
		String fileType = null;
		ArrayList savedFiles = new ArrayList();
		LocalFile importDir = null;

		// Without an _ImportDir setting, importDir stays null and the provider below is created
		// with null.
		if (Settings.getInstance().getString("_ImportDir") != null)
			importDir = new LocalFile(Settings.getInstance().getString("_ImportDir"));


		if (importDir != null) {
			logger.debug("IMPORTDIR:" + importDir.getAbsolutePath() );
		} else {
			logger.error("IMPORTDIR is NULL");
			logger.warn("IMPORTDIR PROPERTY: "+Settings.getInstance().getString("_ImportDir"));
		}

		LastUsedProvider lastUsedProvider = LastUsedProvider.create(importDir, null);
		if (lastUsedProvider == null) {
			logger.error("lastUsedProvider ist NULL");
		}
		// These null checks only log; the loop runs only when both the provider and its current
		// list exist.
		if (lastUsedProvider != null && lastUsedProvider.getCurrentList() == null) {
			logger.error("lastUsedProvider.getCurrentList() ist NULL");
		}
		if (lastUsedProvider != null && lastUsedProvider.getCurrentList() != null) {
			logger.debug("Size of CurrentList: " + lastUsedProvider.getCurrentList().size());

			Iterator iter = lastUsedProvider.getCurrentList().iterator();
			while (iter.hasNext()) {
				RecentFile lastUsedFile = (RecentFile)iter.next();
				OpenableFile openableFile = null;

				if (lastUsedFile != null && lastUsedFile.getFile() != null) {
					logger.debug("Prozess LU-File: " + lastUsedFile.getFile());
				}
				if (lastUsedFile != null && lastUsedFile.getFile() == null) {
					logger.error("LU File HAS NO FILE");
				}

				if (lastUsedFile == null) {
					logger.warn("Iterated LU-File is NULL");
				}

				openableFile = new OpenableFile(lastUsedFile.getFile());

				if (openableFile != null) {
					// Only AccomplishedRecord entries carry an accomplished state; other entries
					// keep OpenableFile's default.
					if (lastUsedFile instanceof AccomplishedRecord) {
						logger.debug("Setting accomplished to: " + ((AccomplishedRecord)lastUsedFile).getAccomplished());
						openableFile.setAccomplished(((AccomplishedRecord)lastUsedFile).getAccomplished());
					}
					savedFiles.add(openableFile);
				}
			}
		}

		logger.debug("Read From Default Directory ---->");

		LocalFile defaultDir = null;
		String jastine_savedir = Settings.getInstance().getString("_SaveDir");
		logger.debug("defaultDir Name: " + jastine_savedir);
		if (jastine_savedir != null) {
			defaultDir = new LocalFile(jastine_savedir);
		}
		if (defaultDir != null) {
			logger.debug("DefaultDir: " + defaultDir.getAbsolutePath());
			logger.debug("DefaultDir is Directory? "+defaultDir.isDirectory());
		} else {
			logger.error("Default DIR IS NULL");
		}
		if (defaultDir != null && defaultDir.isDirectory()) {
			fileType = Settings.getInstance().getString("jastine.pub.filetyp");
			logger.debug("FileTypeExtension: " + fileType);
			
			final String freeze_fileType = fileType;
			// The match is a case-insensitive name suffix test: with extension ".x", both "a.X"
			// and "b.x" pass, while directories match nothing, and nothing matches when the
			// extension setting is null.
			File[] files = defaultDir.listFiles(new FileFilter() {
	            public boolean accept(File file) {
	                if (file != null && file.isFile() && file.exists() && freeze_fileType != null && file.getName().toLowerCase().endsWith(freeze_fileType.toLowerCase())) {
						return true;
					} else {
						return false;
					}
	            }
	        });

			// listFiles yields null when the directory cannot be listed; that case only logs.
			if (files != null) {
				logger.debug("File list size: " + files.length);
				
				for (int i=0; i<files.length; i++) {
					File file = files[i];
					OpenableFile oFile=null;
					
					if (files[i] == null) {
						logger.warn("file list file is NULL");
					} else {
						logger.debug("Prozess file list file: " + file.getAbsolutePath());
					}

					oFile = new OpenableFile(files[i]);
					// contains relies on OpenableFile.equals, so a save-directory file that is
					// already listed as recent is not added twice.
					if (!savedFiles.contains(oFile)) {
						savedFiles.add(oFile);
					}
				}
			} else
				logger.error("File list is NULL (files)");
		}
		// Sorts by OpenableFile's natural ordering, which therefore must be Comparable.
		Collections.sort(savedFiles);
		return (OpenableFile[])savedFiles.toArray(new OpenableFile[savedFiles.size()]);
	}

	/**
	 * Gathers migration candidates from the previous period. It reads the last-year list from a
	 * properties file in a fixed sibling directory of the base directory, then files with the
	 * jastine.pub.filetypvorperiode extension from up to two directories. Unlike getOpenableFiles,
	 * it sorts by name ignoring case.
	 */
	public OpenableFile[] getMigrateableFiles() {
		logger.debug("getMigrateableFileList() called ---->");

		logger.debug("Read From Last Used ---->");


		ArrayList savedFiles = new ArrayList();
		File userPropertyFile = null;

		Properties props = new Properties();

		// The fixed directory sits in the base directory's parent. A failed load only logs and
		// leaves props empty, so _SaveDir read below is then null.
		File basedir = ApplicationContext.getInstance().getBaseDir();
		File lastYerarDir = new File(basedir.getParentFile(),"SofTax GR 2020 JP");

		userPropertyFile = new File(lastYerarDir,"SofTax GR 2020 JP.properties");
		try (FileInputStream in = new FileInputStream(userPropertyFile)) {
			props.load(in);
		} catch (Exception ex) {
			logger.warn("could not load last year UserProperties" + userPropertyFile, ex);
		}



		// Here the provider receives the properties file itself rather than a directory, and its
		// last-year list is read instead of the current one.
		LastUsedProvider lastUsedProvider = LastUsedProvider.create(userPropertyFile, null);
		if (lastUsedProvider == null) {
			logger.error("lastUsedProvider ist NULL");
		}
		if (lastUsedProvider != null && lastUsedProvider.getLastYearList() == null) {
			logger.error("lastUsedProvider.getLastYearList() ist NULL");
		}
		if (lastUsedProvider != null && lastUsedProvider.getLastYearList() != null) {
			logger.debug("Size of LastYearList: " + lastUsedProvider.getLastYearList().size());

			Iterator iter = lastUsedProvider.getLastYearList().iterator();
			while (iter.hasNext()) {
				RecentFile lastUsedFile = (RecentFile)iter.next();
				OpenableFile openableFile = null;

				if (lastUsedFile != null && lastUsedFile.getFile() != null) {
					logger.debug("Prozess LU-File: " + lastUsedFile.getFile());
				}
				if (lastUsedFile != null && lastUsedFile.getFile() == null) {
					logger.error("LU File HAS NO FILE");
				}

				if (lastUsedFile == null) {
					logger.warn("Iterated LU-File is NULL");
				}

				openableFile = new OpenableFile(lastUsedFile.getFile());

				if (openableFile != null) {
					if (lastUsedFile instanceof AccomplishedRecord) {
						logger.debug("Setting accomplished to: " + ((AccomplishedRecord)lastUsedFile).getAccomplished());
						openableFile.setAccomplished(((AccomplishedRecord)lastUsedFile).getAccomplished());
					}
					savedFiles.add(openableFile);
				}
			}
		}

		LocalFile defaultDir = null;
		
		
		String jastine_savedir = props.getProperty("_SaveDir");
		String postgreslokalJastine = Settings.getInstance().getString("jastine.pub.savedirvorperiode");// previous year file path						
									
		// By default only the jastine.pub.savedirvorperiode directory is scanned; when last year's
		// _SaveDir is set, it is scanned first and the setting second.
		String[] dirs = new String[]{postgreslokalJastine};
		
		if (jastine_savedir!=null && jastine_savedir != postgreslokalJastine) {
			dirs = new String[]{jastine_savedir,postgreslokalJastine};
		} 
							
		for (int i = 0; i < dirs.length; i++) {
			// Reset on each pass so a null directory name cannot reuse the previous pass's
			// directory.
			defaultDir = null;
			String jastinedir = dirs[i];
			logger.debug("Directory Name (migrate): " + jastinedir);
			if (jastinedir != null) {
				defaultDir = new LocalFile(jastinedir);
			}
			if (defaultDir != null) {
				logger.debug("Directory: " + defaultDir.getAbsolutePath());
				logger.debug("Directory is Directory? "+defaultDir.isDirectory());
			} else {
				logger.error("Directory IS NULL");
			}
			if (defaultDir != null && defaultDir.isDirectory()) {
				String fileType = Settings.getInstance().getString("jastine.pub.filetypvorperiode");
				logger.debug("FileTypeExtension: " + fileType);
				final String freeze_fileType = fileType;
				
				File[] files = defaultDir.listFiles(new FileFilter() {
		            public boolean accept(File file) {
		                if (file != null && file.isFile() && file.exists() && freeze_fileType != null && file.getName().toLowerCase().endsWith(freeze_fileType.toLowerCase())) {
							return true;
						} else {
							return false;
						}
		            }
		        });

				if (files != null) {
					logger.debug("migrate files list size: " + files.length);
					
					for (int ii=0; ii<files.length; ii++) {
						File file = files[ii];
						OpenableFile oFile=null;
						if (files[ii] == null) {
							logger.warn("file list file is NULL");
						} else {
							logger.debug("Prozess file list file: " + file.getAbsolutePath());
						}

						oFile = new OpenableFile(files[ii]);
						// Deduplication spans the last-year list and both scanned directories,
						// again through OpenableFile.equals.
						if (!savedFiles.contains(oFile)) {
							savedFiles.add(oFile);
						}
					}
				} else
					logger.error("File list is NULL (migrate files)");
			}
		}
		// The comparison ignores case, so names "b" and "A" come out as "A", "b".
		Collections.sort(savedFiles, new Comparator<OpenableFile>() {
			public int compare(OpenableFile a, OpenableFile b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});

		return (OpenableFile[])savedFiles.toArray(new OpenableFile[savedFiles.size()]);
	}

	/**
	 * Returns the help, law-codes and guidelines actions from ActionRegistry, in that order.
	 */
	public BaseAction[] getRequiredModules() {
		ArrayList list = new ArrayList(9);
		list.add(ActionRegistry.getAction(HelpAction.class));
		list.add(ActionRegistry.getAction(LawCodesAction.class));
		list.add(ActionRegistry.getAction(GuidelinesAction.class));
		return (BaseAction[])list.toArray(new BaseAction[3]);
	}

	/**
	 * Enabled exactly when LicenseChecker reports a licence; importFile passes the same check into
	 * its AttachmentContext.
	 */
	public boolean isEnabled() {
		if (!LicenseChecker.getInstance().isLicensed()) {
			return false;
		}
		return true;
	}

	public int getYear() {
		return 2021;
	}

	/**
	 * Builds a new icon on every call from the resource that ResourceLocator finds.
	 */
	public ImageIcon getIcon() {
		return new ImageIcon(ResourceLocator.getInstance().getResource("SofTax32.gif"));
	}

	public boolean isAvailable() {
		return true;
	}
}
