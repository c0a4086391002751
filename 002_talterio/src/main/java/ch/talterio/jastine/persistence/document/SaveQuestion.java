package ch.talterio.jastine.persistence.document;

import ch.talterio.jastine.pub.gr.jur.DocumentStore;
import ch.talterio.jfw.MessageBox;

import javax.swing.JOptionPane;

/**
 * Asks before the current tax return is left whether its changes are to be saved: yes saves it
 * (to its file type's file), no leaves the changes, cancel stays. Unchanged returns pass without a
 * question.
 */
public class SaveQuestion {

	private final FileTypeHandler fileType;
	private final DocumentStore store;

	public SaveQuestion(FileTypeHandler fileType, DocumentStore store) {
		this.fileType = fileType;
		this.store = store;
	}

	/** True when the return may be left (saved, changes dropped, or nothing changed). */
	public boolean confirm() {
		TaxDocument document = store.getCurrentDocument();
		// A missing document or model counts as nothing to save.
		if (document == null || document.getModel() == null || !document.getModel().hasChanged()) {
			return true;
		}
		int answer = MessageBox.showQuestion("_ProgramName", "_FrageFuerSpeichern",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			if (document.getFile() == null) {
				// A new return gets its export file without a file chooser.
				document.setFile(fileType.exportFile(document));
			}
			return store.save(document);
		}
		// No leaves the return. Cancel and closing the dialog give false, so the user stays.
		return answer == JOptionPane.NO_OPTION;
	}
}
