package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.persistence.document.TaxDocument;

/**
 * Die Steuererklärungen des Programms: die aktuelle (zum Speichern) und die Liste im Startpanel.
 */
public class DocumentStore {

	private static final DocumentStore INSTANCE = new DocumentStore();

	private DocumentStore() {
	}

	public static DocumentStore getInstance() {
		return INSTANCE;
	}

	/** Die Steuererklärung in Bearbeitung, oder null. */
	public TaxDocument getCurrentDocument() {
		// Nothing is held here; Start owns the current document and the saving.
		return Start.getInstance().getCurrentDocument();
	}

	/** Speichert die Steuererklärung; true bei Erfolg. */
	public boolean save(TaxDocument document) {
		return Start.getInstance().saveDocument(document);
	}

	/** Liest die Liste der Steuererklärungen neu (im Startpanel, solange keine offen ist). */
	public void reload() {
		// While a document is open nothing happens.
		if (getCurrentDocument() == null) {
			Start.getInstance().getMainFrame().setStartPanelVisible(true);
		}
	}
}
