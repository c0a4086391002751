package ch.talterio.jastine;

import ch.talterio.jastine.view.PageView;

/**
 * Is told when a form page is shown in the main window and when it is hidden again
 * (registered with {@link Controller#addPageListener(PageListener)}).
 */
public interface PageListener {

	/**
	 * Called each time a page view appears in the main window.
	 */
	void pageShown(PageView page);

	void pageHidden(PageView page);
}
