package ch.talterio.jastine.startpanel;

import ch.talterio.jastine.startPanel.StartPanelFile;

import java.io.File;

/**
 * A tax file listed on the start panel. Its accomplished state is read from the file in the
 * background by the {@link StartPanelFileCrawler}.
 */
public class CrawlItem extends StartPanelFile {

	public CrawlItem(File file) {
		super(file);
	}

	/** Reads the accomplished state from the file, once. */
	public void fetch() {
		fetchAccomplishedState();
	}

	/** @return whether the state has been read from the file yet */
	public boolean isLoaded() {
		return isFetched();
	}

	/** @return the file name without its extension */
	public String getDisplayName() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole: "report.tax" gives "report",
		// "a.b.tax" gives "a.b", and ".tax" stays ".tax".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
