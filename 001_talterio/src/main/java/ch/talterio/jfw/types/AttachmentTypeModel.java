package ch.talterio.jfw.types;

import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jfw.model.CodeListModel;

/** A combo box model over the entries of a code list (e.g. cantons, kinds of property). */
public class AttachmentTypeModel extends CodeListModel {

	private static final long serialVersionUID = 1L;

	public AttachmentTypeModel(AttachmentTypes types) {
		// types supplies the entries of the code list; the model adds none of its own.
		super(types);
	}
}
