package ch.talterio.jastine.ui.start;

import ch.talterio.jfw.action.BaseAction;

import javax.swing.ImageIcon;

/**
 * What the start panel of a program offers: the returns to open (this period) and to take over
 * (previous period), opening, importing and starting a new return, and the help modules.
 */
public interface StartPanel {

	void openFile(OpenableFile file);

	void openFiles(OpenableFile[] files);

	void returnToStart();

	void openFileWaiting(OpenableFile file);

	void importFile(OpenableFile file);

	OpenableFile[] getOpenableFiles();

	OpenableFile[] getMigrateableFiles();

	BaseAction[] getRequiredModules();

	boolean isEnabled();

	int getYear();

	ImageIcon getIcon();

	boolean isAvailable();
}
