package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.FormInstance;

/**
 * Creates a MaskPage which can be embedded in a document
 * 
 *
 */
public interface PageFactory {

	/**
	 * Creates a page for the given context.
	 */
	public ChangeNotifier createPage(FormInstance page);
}
