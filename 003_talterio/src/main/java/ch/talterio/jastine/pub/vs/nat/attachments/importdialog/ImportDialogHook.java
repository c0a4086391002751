package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jfw.codes.CodeTable;

/**
 * What the import list ({@link ImportListTablePanel}) asks of its dialog: the dossier list that names the
 * dossier ids of the documents.
 */
public interface ImportDialogHook {

	/** The dossiers, their id as code and their name as text. */
	CodeTable getDossiers();
}
