package ch.talterio.jastine.view;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.FormInstance;

import java.awt.Component;

/**
 * A form page as the main window shows it: the page TaxManager created (its form instance, its
 * page number from 1 and its component).
 */
public class PageView {

	private final ChangeNotifier page;

	/**
	 * The page is wrapped, not copied; every getter reads its current state.
	 */
	public PageView(ChangeNotifier page) {
		this.page = page;
	}

	/** The form instance the page belongs to. */
	public FormInstance getSection() {
		return page.getForm();
	}

	/** Same as {@link #getSection()} (the actions' name). */
	public FormInstance getForm() {
		return page.getForm();
	}

	/** The number of the page within its form, from 1 (the page index TaxManager showed it with). */
	public int getPageNumber() {
		// A tab index below 1, such as 0, is reported as page 1.
		return Math.max(1, page.getTabIndex());
	}

	/** The component that shows the page. */
	public Component getComponent() {
		return page.asComponent();
	}

	/** The page as TaxManager holds it. */
	public ChangeNotifier getPage() {
		return page;
	}
}
