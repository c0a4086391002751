package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.FormInstance;

/**
 * A form page built from a mask (page) description instead of a page class of the tax model;
 * its fields are laid out in rows, and focus moves from field to field in row order.
 */
public abstract class MaskPanel extends VisualFormPage {
	private static final long serialVersionUID = 1L;

	public MaskPanel(FormInstance form, Integer formId) {
		super(form, formId);
	}
}
