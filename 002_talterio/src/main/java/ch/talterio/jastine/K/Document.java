package ch.talterio.jastine.K;

import ch.talterio.jastine.gui.PreviewDialog;

import java.awt.Frame;

/**
 * The document window of a form (program 002's workflow, target mode 2): the prepared form page
 * at the given zoom in a modal preview dialog.
 */
public class Document extends PreviewDialog {

	public Document(Frame owner, Form form, double zoom) {
		// The dialog shows form.getPage(), so form must not be null.
		super(owner, form.getPage(), zoom);
	}
}
