package ch.talterio.model;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Core;
import ch.talterio.jastine.FormNavigator;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.ViewController;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.navigation.TransitionHandler;
import ch.talterio.jastine.view.DocumentView;

/**
 * The vs.nat program's navigation: a target page (type 1 a page of the form, 3 its first page) is
 * opened by the tax manager, and the page it shows or hides is handed to the program's view
 * controller (Start: onDocumentShown / onDocumentHidden) and becomes the context's current page.
 */
public class FormNavigation implements TransitionHandler, FormNavigator {

	public String classNameForCode(int code) {
		return null;
	}

	public void onTargetChanged(Target oldTarget, Target newTarget) {
		// Only modes 1 and 3 open a page. Null and other modes leave the form as it is.
		if (newTarget != null && (newTarget.getMode() == 1 || newTarget.getMode() == 3)) {
			// An index below 1 becomes 1, so index 0 or -1 opens page 1.
			TaxManager.getInstance().showFormPage(newTarget.getCode(), Math.max(1, newTarget.getIndex()));
		}
	}

	public void select(String fqdn) {
	}

	public void showPage(ChangeNotifier page) {
		if (page instanceof DocumentView) {
			// The context records the page even when no view controller exists yet.
			AppContext.getInstance().pageShown((DocumentView) page);
			ViewController view = Core.getInstance().getViewController();
			if (view != null) {
				view.onDocumentShown((DocumentView) page);
			}
		}
	}

	public void hidePage(ChangeNotifier page) {
		ViewController view = Core.getInstance().getViewController();
		if (view != null && page instanceof DocumentView) {
			view.onDocumentHidden((DocumentView) page);
		}
		// Every hide clears all of the context's pages, also when the hidden page is no
		// DocumentView.
		AppContext.getInstance().closeAllPages();
	}
}
