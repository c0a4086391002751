package ch.talterio.jastine;

import ch.talterio.jastine.gui.ChangeNotifier;

/**
 * Shows the form pages TaxManager opens (set by the program's main window).
 */
public interface FormNavigator {

	/** Selects the form (fully qualified name) in the navigation. */
	void select(String fqdn);

	/**
	 * hidePage takes a page shown here away again.
	 */
	void showPage(ChangeNotifier page);

	void hidePage(ChangeNotifier page);
}
