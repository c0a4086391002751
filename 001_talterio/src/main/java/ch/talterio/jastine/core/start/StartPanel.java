package ch.talterio.jastine.core.start;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * What a start panel asks of the program (gr.nat: StartPanelImpl): its returns to open, last
 * year's returns to take over, its services, and what to do with the files the user picks.
 */
public interface StartPanel {

	void openFile(TefFile file);

	void openFiles(TefFile[] files);

	void returnToStartPanel();

	void showFile(TefFile file);

	void startWithFile(TefFile file);

	ImageIcon getIcon();

	TefFile[] getOpenableFiles();

	TefFile[] getMigrateableFiles();

	Action[] getServices();

	/** True when the program may start (e.g. licensed). */
	boolean isReady();

	boolean isSupported();
}
