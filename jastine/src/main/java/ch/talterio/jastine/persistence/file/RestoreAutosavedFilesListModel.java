/*
 * List model of autosaved files offered for restore, filled once from the AutosaveStore when it is
 * constructed. Files whose original is already open in the application are left out. If the store
 * cannot be read, the list stays empty, and showRestoreDialog then shows no dialog.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.JfwApplication;

import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

import org.apache.log4j.Logger;

public class RestoreAutosavedFilesListModel extends AbstractListModel
{
	static final Logger log = Logger.getLogger("jastine.persistence.file.JstRestoreAutosavedFilesListModel");
	
	private ArrayList<AutosaveEntry> entries;

	public RestoreAutosavedFilesListModel()
	{
		entries = new ArrayList<AutosaveEntry>();
		
		try
		{
			AutosaveStore store = new AutosaveStore();
			File[] savedFiles = store.getFiles();
		
			for (int i=0; i<savedFiles.length; i++)
			{
				// Nur Autosave-Dateien anbieten, deren Originaldatei nicht bereits geöffnet ist
				if(JfwApplication.thisApp.isDocumentOpen(store.getOriginalFileName(savedFiles[i])) == false)
				{
					entries.add(new AutosaveEntry(savedFiles[i], store.getSavedTime(savedFiles[i])));
				}
			}
		}
		catch(AutosaveException q)
		{
			log.error("Fehler beim Zugriff auf Autosaver-Properties", q);
			// Entries added before the failure are dropped too, so the list is either complete or
			// empty.
			entries.clear();
		}
	}

	@Override
	public int getSize()
	{
		return entries.size();
	}

	@Override
	public Object getElementAt(int index)
	{
		return entries.get(index);
	}

	public void removeEntry(int index)
	{
		entries.remove(index);
		
		// Attached list views are told about the removal so they stay in step; an index out of
		// range throws before any event is fired.
		fireIntervalRemoved(this, index, index);
	}
}
