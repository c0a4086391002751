package ch.talterio.jastine.startpanel;

/**
 * Source of the files the migration dialog (take over last year's data) offers, and receiver of
 * the user's choice.
 */
public interface MigrationModel {

	CrawlItem[] getFiles();

	int getFileCount();

	boolean isSelectionEnabled();

	/** @param file the chosen file, null to choose one in a file dialog */
	void selectFile(CrawlItem file);

	void selectFiles(CrawlItem[] files);

	void deleteFile(CrawlItem file);
}
