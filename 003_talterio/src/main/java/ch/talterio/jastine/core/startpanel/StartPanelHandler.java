package ch.talterio.jastine.core.startpanel;

import ch.talterio.jastine.startPanel.StartPanelFile;
import ch.talterio.jfw.action.BaseAction;

import javax.swing.ImageIcon;

/**
 * What the start panel asks of the program: its files, the actions it offers, and what to do
 * when the user picks one.
 */
public interface StartPanelHandler {

	/** Takes over a file of the previous tax year; null lets the user choose one. */
	void openFile(StartPanelFile file);

	/** Starts a new tax return. */
	void runStartAction();

	/** Opens a file of the current tax year; null lets the user choose one. */
	void importFile(StartPanelFile file);

	void loadFile(StartPanelFile file);

	ImageIcon getIcon();

	StartPanelFile[] getOpenableFiles();

	StartPanelFile[] getMigrateableFiles();

	/** The tax year. */
	int getVersion();

	BaseAction[] getActionClasses();

	boolean isSupported();
}
