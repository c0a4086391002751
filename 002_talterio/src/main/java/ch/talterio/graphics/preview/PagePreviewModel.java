package ch.talterio.graphics.preview;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.view.FormPage;

import java.awt.Component;

/**
 * What the page preview shows: by default the component of the form page shown now.
 */
public class PagePreviewModel {

	/**
	 * One model is shared by every preview that asks for the default.
	 */
	private static final PagePreviewModel DEFAULT = new PagePreviewModel();

	public static PagePreviewModel getDefault() {
		return DEFAULT;
	}

	/** The component of the page to preview, or null. */
	public Component getPage() {
		// This is looked up on every paint, so the preview follows whichever page is current
		// without being told of a change.
		FormPage page = AppContext.getInstance().getCurrentPage();
		return page == null ? null : page.getComponent();
	}
}
