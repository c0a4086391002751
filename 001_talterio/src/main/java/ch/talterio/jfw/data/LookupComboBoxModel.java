package ch.talterio.jfw.data;

import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jfw.model.CodeListModel;

/** A combo box model over a code list (e.g. the confessions). */
public class LookupComboBoxModel extends CodeListModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The code list is handed to CodeListModel, which supplies the combo box entries.
	 */
	public LookupComboBoxModel(AttachmentTypes codes) {
		super(codes);
	}
}
