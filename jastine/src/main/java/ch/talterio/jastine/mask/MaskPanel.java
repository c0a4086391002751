package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.FormInstance;

/**
 * A form page built from a mask (page) description instead of a page class of the tax model;
 * its fields are laid out in rows, and focus moves from field to field in row order. The page's
 * content is created by {@link #initContent()} when TaxManager initializes the page.
 */
public abstract class MaskPanel extends VisualFormPage {
	private static final long serialVersionUID = 1L;

	/** Whether the page scrolls (false: it is shown at the size of its view). */
	private boolean scrollable;

	public MaskPanel(FormInstance form, Integer formId) {
		super(form, formId);
	}

	@Override
	public void onInit() {
		// Content is built here, when the page is initialized, not in the constructor, so subclass
		// fields are already set when initContent() runs.
		initContent();
	}

	/** Creates the components of the page. */
	public void initContent() {
	}

	/** The form instance the page shows. */
	public FormInstance getContext() {
		// Same as getForm().
		return getForm();
	}

	public void setScrollable(boolean scrollable) {
		// False by default: the page is shown at the size of its view.
		this.scrollable = scrollable;
	}

	public boolean isScrollable() {
		return scrollable;
	}
}
