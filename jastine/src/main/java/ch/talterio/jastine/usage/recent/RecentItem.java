package ch.talterio.jastine.usage.recent;

import ch.talterio.jastine.persistence.file.RecentEntry;
import ch.talterio.jfw.config.PropertyStore;

import java.io.File;

/**
 * A last-used file entry as the pub's last-used list keeps it (004 pub/lastused/LastUsedFile):
 * text and file, stored in a property store under a key.
 */
public interface RecentItem extends RecentEntry {

	String getText();

	void setText(String text);

	File getFile();

	void setFile(File file);

	void saveTo(PropertyStore p, String key);

	void removeFrom(PropertyStore p, String key);

	/**
	 * Name and display name are both the text, so setText changes both.
	 */
	default String getName() {
		return getText();
	}

	default String getDisplayName() {
		return getText();
	}
}
