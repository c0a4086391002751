package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.FormPage;
import ch.talterio.jastine.model.Context;

/**
 * Creates a MaskPage which can be embedded in a document
 * 
 *
 */
public interface PageFactory {

	/**
	 * Creates a page for the given context.
	 */
	public FormPage createPage(Context page);
}
