package ch.talterio.gui.check;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.FormInstance;

import java.util.Iterator;

/**
 * Goes from a check result to its form instance: the result's link names the instance key.
 */
public class CheckNavigator {

	/** Start of a result link; the key follows, then "/". */
	static final String PREFIX = "form://";

	/** The instance with the key, or null. */
	public static FormInstance findTarget(String key) {
		if (TaxManager.getInstance().getTaxModel() == null) {
			return null;
		}
		for (Iterator i = TaxManager.getInstance().getTaxModelData().elementIterator(); i.hasNext();) {
			FormInstance form = (FormInstance) i.next();
			if (key.equals(form.getKey())) {
				return form;
			}
		}
		return null;
	}

	/** Shows the first page of the instance (from the results of the tree). */
	public static void navigate(FormInstance target, CheckTree tree) {
		if (target != null) {
			TaxManager.getInstance().showFormPage(target, 0);
		}
	}
}
