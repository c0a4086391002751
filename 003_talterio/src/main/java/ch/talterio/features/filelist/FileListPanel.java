package ch.talterio.features.filelist;

import ch.talterio.jastine.gui.validation.ValidationView;

/** The list of the validation messages below (or beside) the forms (the framework's check view). */
public class FileListPanel extends ValidationView {

	public FileListPanel(FileListProvider provider) {
		super(provider);
		activate();
	}

	/** Lays the panel out anew (after the position of the list changed). */
	public void relayout() {
		// Revalidate lays out the changed position, then repaint redraws it.
		revalidate();
		repaint();
	}
}
