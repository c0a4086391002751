package ch.talterio.jastine.ui.navigation.tree;

import ch.talterio.jastine.data.NumberElement;

/** An item of a navigation tree: the element it stands for. */
public interface NavigationItem {

	/**
	 * The data element this tree item stands for.
	 */
	NumberElement getElement();
}
