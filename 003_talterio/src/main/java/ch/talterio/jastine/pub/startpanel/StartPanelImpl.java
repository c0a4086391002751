/*
 * Handler behind the start panel. It turns start-panel requests into application actions:
 * importing, creating, opening and loading a record file. Work that touches the UI is queued on
 * the Swing event thread with invokeLater. It also builds the two file lists the panel shows. Both
 * lists merge entries from LastUsedProvider, built from the configured import directory, with
 * matching files from a configured save directory, drop duplicates and sort the result. It also
 * supplies the icon and a fixed set of registered actions.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.actions.ContactAction;
import ch.talterio.actions.GuidelinesStartAction;
import ch.talterio.actions.HelpAction;
import ch.talterio.actions.ImportAction;
import ch.talterio.actions.InetLinksAction;
import ch.talterio.actions.InetLinksWwwAction;
import ch.talterio.actions.LegalGuidanceAction;
import ch.talterio.actions.NewAction;
import ch.talterio.actions.NewsAction;
import ch.talterio.actions.TeamViewerAction;
import ch.talterio.actions.EnableFiduciaryAction;
import ch.talterio.jastine.startPanel.StartPanelFile;
import ch.talterio.jastine.core.startpanel.StartPanelHandler;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.data.recent.LastUsedProvider;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.records.RecordEntry;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.BusyIndicator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class StartPanelImpl implements StartPanelHandler {
	static Logger LOG = Logger.getLogger("jastine.pub.vs.nat.VSStartPanelImpl");

    public void openFile(final StartPanelFile file) 
    {
    	// Queued on the event thread, so the import runs after the current event has been handled.
    	SwingUtilities.invokeLater(
    			new Runnable()
    			{
    				public void run()
    				{
    			    	 ImportAction action = ActionRegistry.getAction(ImportAction.class);
						// The file is handed to the import action only when it is non-null and
						// exists; otherwise the action runs with whatever import file it already
						// holds, and in both cases the event argument is null.
						if (file != null && file.exists())
						{
							 action.setImportFile(file);
							 action.actionPerformed(null);
						}
						else
						{
							action.actionPerformed(null);
						}

    				}
    			}
    			);

    }

	public void runStartAction()
	{
    	SwingUtilities.invokeLater(
    			new Runnable()
    			{
    				public void run()
    				{
    					// The action receives an event whose source is the Runnable and whose
    					// command is null, with id 0.
    					ActionRegistry.getAction(NewAction.class).actionPerformed(
    							new ActionEvent(this, 
    									0, null));
    				}
    			}
    			);

	}

	public void importFile(final StartPanelFile file) {
		
		SwingUtilities.invokeLater(
    			new Runnable()
    			{
    				public void run()
    				{
    					// The busy state on the main window is cleared after the file has been
    					// opened, in the same queued task.
    					Start.getInstance().openFile(file);
    	    			BusyIndicator.setBusy(Start.getInstance().getWindow(), false);
    				}
    			}
    			);
	}

	public void loadFile(StartPanelFile file)
	{
    	// The record check runs at once on the calling thread; only the view reset is queued on
    	// the event thread, so it happens after the check.
    	Start.getInstance().checkRecord(new AppContext(file, true));

    	SwingUtilities.invokeLater(
    			new Runnable()
    			{
    				public void run()
    				{
    					Start.getInstance().resetView();
    				}
    			}
    			);
	}

    public ImageIcon getIcon() {
    	return new ImageIcon(Resources.getInstance().getResource("vs.gif"));
    }

    

	/**
	 * Entries come first from the last-used provider's current list, in its order, and keep their
	 * accomplished flag when the entry is a RecordEntry. Files from the _SaveDir directory are
	 * then added only if not already in the list, judged by StartPanelFile.equals. The final order
	 * comes from sorting, not from the sources.
	 */
	public StartPanelFile[] getOpenableFiles() {

		LOG.debug("getOpenableFileList() called ---->");
		
		LOG.debug("Read From Last Used ---->");
		
		ArrayList<StartPanelFile> files = new ArrayList<StartPanelFile>();
		JfwFile luDir = null;
		
		if(Configuration.getInstance().getProperty("_ImportDir")!=null)
			luDir = new JfwFile(Configuration.getInstance().getProperty("_ImportDir"));
		
		// Einlesen ueber den provider des letzteer genutzten
		if(luDir!=null) {
			LOG.debug("IMPORTDIR:" + luDir.getAbsolutePath());			
		}
		else {
			LOG.error("IMPORTDIR is NULL");
			LOG.warn("IMPORTDIR PROPERTY: " + Configuration.getInstance().getProperty("_ImportDir"));
		}
		
		// The provider is created even when the import directory property is missing, in which
		// case null is passed as its directory.
		LastUsedProvider lastUsedProvider =
			LastUsedProvider.create(luDir, null);
		
		if(lastUsedProvider==null)
			LOG.error("lastUsedProvider ist NULL");
		
		if(lastUsedProvider!=null && lastUsedProvider.getCurrentList()==null)
			LOG.error("lastUsedProvider.getCurrentList() ist NULL");
		
		if(lastUsedProvider!=null && lastUsedProvider.getCurrentList()!=null) {
			LOG.debug("Size of CurrentList: " + lastUsedProvider.getCurrentList().size());
			
			for (Iterator<RecentFile> i = lastUsedProvider.getCurrentList().iterator(); i.hasNext();) {
				RecentFile lu = i.next();
				RecordEntry record = null;
				
				if(lu!=null && lu.getFile()!=null)
					LOG.debug("Prozess LU-File: " + lu.getFile());
				
				if(lu!=null && lu.getFile()==null)
					LOG.error("LU File HAS NO FILE");
				
				if(lu==null)
					LOG.warn("Iterated LU-File is NULL");
				
				StartPanelFile file = new StartPanelFile(lu.getFile());
				
				if(file!=null){
					if (lu instanceof RecordEntry) {
						LOG.debug("Setting accomplished to: " + ((RecordEntry)lu).isAccomplished());
						file.setAccomplished(((RecordEntry)lu).isAccomplished());
					}
				
					files.add(file);
				}
			}
		}
		
		LOG.debug("Read From Default Directory ---->");
		
		// Einlesen von Standard-Verzeichnis
		String defDirName = Configuration.getInstance().getProperty("_SaveDir");
		LOG.debug("defaultDir Name: " + defDirName);
		
		JfwFile defDir = null;
		if(defDirName!=null)
			defDir = new JfwFile(defDirName);
		
		if(defDir!=null) {
			LOG.debug("DefaultDir: " + defDir.getAbsolutePath());
			LOG.debug("DefaultDir is Directory? " + defDir.isDirectory());
		}
		
		else {
			LOG.error("Default DIR IS NULL");
		}
				
		if(defDir!=null) {
					
			if(defDir.isDirectory()) {

				// only files with the configured extension
				final String fileTypeExtension = Configuration.getInstance().getProperty("jastine.pub.filetyp");
				LOG.debug("FileTypeExtension: " + fileTypeExtension);

				// Keeps only existing regular files whose name ends with the configured extension,
				// compared case-insensitively: with "xyz" configured, both "Report.XYZ" and
				// "a.xyz" match. If no extension is configured, the filter rejects every file.
				File[] importFiles = defDir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname!=null && pathname.isFile() && pathname.exists() && fileTypeExtension!=null
								&& pathname.getName().toLowerCase().endsWith(fileTypeExtension.toLowerCase())) {
							return true;
						}

						return false;
					}					
				});

				// listFiles returns null when the directory cannot be read, so that case only logs
				// and adds no files.
				if (importFiles != null) {
					LOG.debug("File list size: " + importFiles.length);
					
					for(int i=0; i<importFiles.length; i++) {
						File file = null;
						file = importFiles[i];
						if(file==null)
							LOG.warn("file list file is NULL");
						else
							LOG.debug("Prozess file list file: " + file.getAbsolutePath());
						
						StartPanelFile lufile = new StartPanelFile(file);
						// Files already supplied by the last-used list are skipped, so a record
						// listed in both sources appears once.
						if(!files.contains(lufile))
							files.add(lufile);
					}
				}
				else {
					LOG.error("File list is NULL (files)");
				}
			}
		}
		// Sorting uses StartPanelFile's natural ordering, so the returned array order does not
		// depend on which source a file came from.
		Collections.sort(files);
		return files.toArray(new StartPanelFile[files.size()]);
	}

	/**
	 * Works like getOpenableFiles but reads the provider's last-year list. The directory and
	 * extension come from the previous-period keys jastine.pub.savedirvorperiode and
	 * jastine.pub.filetypvorperiode instead of the current-period ones. Entries are merged,
	 * deduplicated by equals and sorted the same way.
	 */
	public StartPanelFile[] getMigrateableFiles() {
				
		LOG.debug("getMigrateableFileList() called ---->");
		
		LOG.debug("Read From Last Used ---->");
		
		ArrayList<StartPanelFile> files = new ArrayList<StartPanelFile>();
		JfwFile luDir = null;
		
		if(Configuration.getInstance().getProperty("_ImportDir")!=null)
			luDir = new JfwFile(Configuration.getInstance().getProperty("_ImportDir"));
		
		// Einlesen ueber den provider des letzteer genutzten
		if(luDir!=null) {
			LOG.debug("IMPORTDIR:" + luDir.getAbsolutePath());			
		}
		else {
			LOG.error("IMPORTDIR is NULL");
			LOG.warn("IMPORTDIR PROPERTY: " + Configuration.getInstance().getProperty("_ImportDir"));
		}
		
		LastUsedProvider lastUsedProvider =
			LastUsedProvider.create(luDir, null);
		
		if(lastUsedProvider==null)
			LOG.error("lastUsedProvider ist NULL");
		
		if(lastUsedProvider!=null && lastUsedProvider.getLastYearList()==null)
			LOG.error("lastUsedProvider.getLastYearList() ist NULL");
		
		if(lastUsedProvider!=null && lastUsedProvider.getLastYearList()!=null) {
			LOG.debug("Size of LastYearList: " + lastUsedProvider.getLastYearList().size());
			
			for (Iterator<RecentFile> i = lastUsedProvider.getLastYearList().iterator(); i.hasNext();) {
				RecentFile lu = i.next();
				
				if(lu!=null && lu.getFile()!=null)
					LOG.debug("Prozess LU-File: " + lu.getFile());
				
				if(lu!=null && lu.getFile()==null)
					LOG.error("LU File HAS NO FILE");
				
				if(lu==null)
					LOG.warn("Iterated LU-File is NULL");
				
				RecordEntry record = null;
				StartPanelFile file = new StartPanelFile(lu.getFile());
				
				if(file!=null){
					if (lu instanceof RecordEntry) {
						LOG.debug("Setting accomplished to: " + ((RecordEntry)lu).isAccomplished());
						file.setAccomplished(((RecordEntry)lu).isAccomplished());
					}
				
					files.add(file);
				}
			}
		}
		
		LOG.debug("Read From Default Directory ---->");
		
		// Einlesen von Standard-Verzeichnis
		String defDirName = Configuration.getInstance().getProperty("jastine.pub.savedirvorperiode");
		LOG.debug("defaultDir Name (migrate): " + defDirName);
		
		JfwFile defDir = null;
		if(defDirName!=null)
			defDir = new JfwFile(defDirName);
		
		if(defDir!=null) {
			LOG.debug("DefaultDir: " + defDir.getAbsolutePath());
			LOG.debug("DefaultDir is Directory? " + defDir.isDirectory());
		}
		
		else {
			LOG.error("Default DIR IS NULL");
		}
				
		if(defDir!=null) {
			
			if(defDir.isDirectory()) {
				
				// only files with the configured extension
				final String fileTypeExtension = Configuration.getInstance().getProperty("jastine.pub.filetypvorperiode");
				LOG.debug("FileTypeExtension: " + fileTypeExtension);

				File[] migrateFiles = defDir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname!=null && pathname.isFile() && pathname.exists() && fileTypeExtension!=null
								&& pathname.getName().toLowerCase().endsWith(fileTypeExtension.toLowerCase())) {
							return true;
						}

						return false;
					}					
				});

				if (migrateFiles != null) {
					LOG.debug("migrate files list size: " + migrateFiles.length);
					
					for(int i=0; i<migrateFiles.length; i++) {
						File file = null;
						file = migrateFiles[i];
						if(file==null)
							LOG.warn("file list file is NULL");
						else
							LOG.debug("Prozess file list file: " + file.getAbsolutePath());
						
						StartPanelFile lufile = new StartPanelFile(file);
						if(!files.contains(lufile))
							files.add(lufile);
					}
				}
				else {
					LOG.error("File list is NULL (migrate files)");
				}
			}
		}
		Collections.sort(files);
		return files.toArray(new StartPanelFile[files.size()]);
	
	}
	
    public int getVersion() {
    	return 2019;
    }

    public BaseAction[] getActionClasses() {
    	// The actions are fetched from the registry in this fixed order; since exactly nine are
    	// added, the nine-element array passed to toArray is filled and returned in that order.
    	ArrayList<BaseAction> actions = new ArrayList<BaseAction>(9);
    	
		actions.add(ActionRegistry.getAction(HelpAction.class));
		actions.add(ActionRegistry.getAction(LegalGuidanceAction.class));
		actions.add(ActionRegistry.getAction(InetLinksAction.class));		
		actions.add(ActionRegistry.getAction(ContactAction.class));
		actions.add(ActionRegistry.getAction(GuidelinesStartAction.class));
		actions.add(ActionRegistry.getAction(InetLinksWwwAction.class));
		actions.add(ActionRegistry.getAction(EnableFiduciaryAction.class));
		actions.add(ActionRegistry.getAction(NewsAction.class));
		actions.add(ActionRegistry.getAction(TeamViewerAction.class));
    	return actions.toArray(new BaseAction[9]);
    }
	
	public boolean isSupported() {
		return true;
	}
}
