package ch.talterio.jastine.validation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.navigation.Target;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Follows a validation message to its field: shows the page of the form that holds the field (as
 * the program's navigation does) and puts the focus on it.
 */
public class ValidationNavigator {

	/**
	 * Protected, since everything is static.
	 */
	protected ValidationNavigator() {
	}

	/** The element of the current model at the path ("Group|...|Field"), or null. */
	public static ModelNode findElement(String path) {
		// Null when the path is null, when there is no model, or when nothing is at the path.
		return path == null || !TaxManager.getInstance().hasTaxModel() ? null : TaxManager.getInstance().getTaxModel().getElement(path);
	}

	/** Shows the page with the element's field (the model data tell which) and focuses the field. */
	public static void showElement(final ModelNode target) {
		// Only a DataTaxModel can tell which page holds an element.
		if (target == null || !(TaxManager.getInstance().getTaxModel() instanceof DataTaxModel)) {
			return;
		}
		// The lookup is by element name, not path. page[1] must be numeric text, or parseInt
		// throws.
		String[] page = ((DataTaxModel) TaxManager.getInstance().getTaxModel()).findPageOf(target.getName());
		if (page == null) {
			return;
		}
		// through the program's navigation (its workflow shows the page and sets the window title)
		AppContext.getInstance().getNavigator().navigate(null, new Target(1, page[0], Integer.parseInt(page[1])));
		// Deferred, so the search runs after the events queued by the navigation have been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ChangeNotifier shown = TaxManager.getInstance().getCurrentFormPage();
				Component view = shown == null ? null : shown.asComponent();
				// Only direct children of the page are searched, not nested containers.
				for (int i = 0; view instanceof java.awt.Container && i < ((java.awt.Container) view).getComponentCount(); i++) {
					Component c = ((java.awt.Container) view).getComponent(i);
					// Compared by identity. There is no break, so every match requests focus and
					// the last one wins.
					if (c instanceof FormField && ((FormField) c).getPageSettings() == target) {
						((Component) ((FormField) c).getOwner()).requestFocusInWindow();
					}
				}
			}
		});
	}

	/** Follows the message's link. */
	public static void follow(ValidationMessages.Entry message) {
		// A message without a link, or with an unknown path, does nothing.
		showElement(findElement(message.getTargetPath()));
	}
}
