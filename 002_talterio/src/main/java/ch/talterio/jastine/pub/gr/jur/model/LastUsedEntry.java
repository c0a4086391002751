/*
 * Extends BaseEntry with a DataFile that stays null until setFile is called; the optional save
 * path is passed to BaseEntry.
 */
package ch.talterio.jastine.pub.gr.jur.model;

import ch.talterio.jfw.io.DataFile;
import ch.talterio.jfw.model.BaseEntry;

public class LastUsedEntry extends BaseEntry {
	private DataFile file = null;

    public LastUsedEntry() {
        super();
    }

    public LastUsedEntry(String savePath) {
        super(savePath);
    }

	public DataFile getFile() {
		return file;
	}
	public void setFile(DataFile file) {
		this.file = file;
	}
}
