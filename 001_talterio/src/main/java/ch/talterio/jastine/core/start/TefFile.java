package ch.talterio.jastine.core.start;

import ch.talterio.jastine.startPanel.StartPanelFile;

import java.io.File;

/** A tax file (return) listed on the start panel, with its accomplished state. */
public class TefFile extends StartPanelFile {

	/**
	 * The file is passed on unchanged; this class adds no fields of its own.
	 */
	public TefFile(File file) {
		super(file);
	}
}
