/*
 * Swing list model holding a snapshot of autosaved files. The snapshot is built once in the
 * constructor from Autosaver and only shrinks as entries are removed.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.Program;

import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

import org.apache.log4j.Logger;

public class RestoreAutosavedFilesListModel extends AbstractListModel {

	static final Logger logger	= Logger.getLogger("jastine.persistence.file.JstRestoreAutosavedFilesListModel");
	private ArrayList<AutosavedFileEntry>	entries;

	public RestoreAutosavedFilesListModel() {
		entries = new ArrayList<AutosavedFileEntry>();
		try {
			Autosaver autosaver = new Autosaver();
			File[] autosavedFiles = autosaver.listFiles();
			for (int i = 0; i < autosavedFiles.length; i++) {
				// Files whose key Program.Filters excludes are skipped. Each remaining file
				// becomes an entry carrying the details read from it.
				if (!Program.Filters.isExcluded(autosaver.readKey(autosavedFiles[i]))) {
					entries.add(new AutosavedFileEntry(autosavedFiles[i], autosaver
								.readDetails(autosavedFiles[i])));
				}
			}
		} catch (AutosaveException e) {
		        logger.error("Fehler beim Zugriff auf Autosaver-Properties", e);
			// On an autosave error the list is emptied, so the view shows nothing rather than a
			// partial list.
			entries.clear();
		}
	}

	@Override
	public int getSize() {
		return entries.size();
	}

	@Override
	public Object getElementAt(int index) {
		return entries.get(index);
	}

	public void removeAt(int index) {
		// An out-of-range index throws from ArrayList before any event fires. Otherwise listeners
		// such as a JList are told afterwards so they repaint.
		entries.remove(index);
		fireIntervalRemoved(this, index, index);
	}
}
