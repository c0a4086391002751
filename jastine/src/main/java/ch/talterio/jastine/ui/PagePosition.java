package ch.talterio.jastine.ui;

import ch.talterio.jastine.FormDefinition;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.view.FormPage;

/**
 * Where the user is: the form and the page number of the shown form page (program 002).
 */
public class PagePosition {

	private final FormPage page;

	/**
	 * page must not be null, since every getter dereferences it.
	 */
	public PagePosition(FormPage page) {
		this.page = page;
	}

	/** The form the page belongs to. */
	public FormElement getContext() {
		return page.getFormElement();
	}

	/** The definition of that form. */
	public FormDefinition getForm() {
		// Also needs the page's form element, so it throws NullPointerException when that is null.
		return page.getFormElement().getDefinition();
	}

	/** The page number, from 1. */
	public int getPage() {
		return page.getPageNumber();
	}

	/** Same as {@link #getPage()} (the name of the dispatcher's requests). */
	public int getPeriod() {
		// Same number as getPage, for example 2 for the second page.
		return getPage();
	}
}
