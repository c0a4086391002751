package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.components.BaseAction;

/**
 * The program behind the {@link StartPanel}: its files, its actions and what opening a file does.
 */
public interface StartPanelHost extends MigrationModel {

	String getTitle();

	int getTaxYear();

	/**
	 * The files the start panel lists. openEntry and removeEntry are given one of these.
	 */
	CrawlItem[] getEntries();

	boolean isMultiSelect();

	/** @param entry the file to open, null to choose one in a file dialog */
	void openEntry(CrawlItem entry);

	/**
	 * Takes one of the entries from getEntries.
	 */
	void removeEntry(CrawlItem entry);

	void createNew();

	BaseAction[] getActions();
}
