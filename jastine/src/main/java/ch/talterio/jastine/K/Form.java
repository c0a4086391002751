package ch.talterio.jastine.K;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;

/**
 * A form page of the tax model as program 002's workflow handles it (AppContext.getForm):
 * prepared, calculated and refreshed before it is shown in a document window or a table dialog.
 */
public class Form {

	private final ChangeNotifier page;

	public Form(ChangeNotifier page) {
		this.page = page;
	}

	/** The form page (006 VisualFormPage or mask). */
	public ChangeNotifier getPage() {
		return page;
	}

	/** Builds the page after it was created. */
	public void prepare() {
		// Builds the page once it exists.
		page.build();
	}

	/** One calculation round of the tax model. */
	public void calculate() {
		// Without a tax model there is nothing to calculate, and the call does nothing.
		if (TaxManager.getInstance().hasTaxModel()) {
			TaxManager.getInstance().getTaxModel().refreshChildren();
		}
	}

	/** Reloads the page's fields from the model. */
	public void refresh() {
		// Reloads the fields; it does not recalculate, so call calculate() first for fresh values.
		page.refresh();
	}
}
