package ch.talterio.taxmodel;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.FormNavigator;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.view.FormPage;

import java.awt.Component;

/**
 * Shows the form pages TaxManager opens in the gr.jur main window: the page becomes
 * AppContext's current page and the program's form listener (Start) puts it into the view.
 */
public class PageNavigator implements FormNavigator {

	/** The form page as the main window's view sees it. */
	static class View implements FormPage {
		private final ChangeNotifier page;

		View(ChangeNotifier page) {
			this.page = page;
		}

		public FormElement getFormElement() {
			return page.getForm();
		}

		public int getPageNumber() {
			return page.getFormId();
		}

		public Component getComponent() {
			return page.asComponent();
		}
	}

	public void select(String fqdn) {
	}

	public void showPage(ChangeNotifier page) {
		// Pages that are not already a FormPage are wrapped, so the main window can show them.
		AppContext.getInstance().pageShown(page instanceof FormPage ? (FormPage) page : new View(page));
	}

	public void hidePage(ChangeNotifier page) {
		// Closes every page, not only the given one.
		AppContext.getInstance().closeAllPages();
	}
}
