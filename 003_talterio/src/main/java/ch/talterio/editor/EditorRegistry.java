package ch.talterio.editor;

import ch.talterio.client.ClientApplication;
import ch.talterio.jastine.elements.TableRow;

import java.io.File;

/** The editors of documents that belong to a module: an EStA file goes to the EStA module. */
public final class EditorRegistry {

	private static final EditorRegistry INSTANCE = new EditorRegistry();

	/** Opens an EStA file in the EStA module. */
	public class DocumentEditor {

		/** @param row the attachment row the file belongs to (the module keeps no link to it) */
		public void openFile(File file, boolean silent, TableRow row) {
			// Every file goes to the EStA handler; silent is passed on unchanged.
			ClientApplication.getInstance().getEStAHandler().insertFile(file, silent);
		}
	}

	/**
	 * One editor for the registry's lifetime; getDocumentEditor always returns this one.
	 */
	private final DocumentEditor editor = new DocumentEditor();

	private EditorRegistry() {
	}

	public static EditorRegistry getInstance() {
		return INSTANCE;
	}

	public DocumentEditor getDocumentEditor() {
		return editor;
	}
}
