package ch.talterio.jastine.element;

import ch.talterio.jastine.model.ModelNode;

/**
 * What the dialogs show of a model element (program 002's table action): got through
 * AppContext.getElementHelper().forElement(element).
 */
public class ElementInfo {

	private final Object element;

	public ElementInfo(Object element) {
		this.element = element;
	}

	/** The info of the element. */
	public ElementInfo forElement(Object element) {
		// Ignores this instance's element, so any ElementInfo works as the factory.
		return new ElementInfo(element);
	}

	/** The caption the model gives the element (a table's label, shown as its dialog's title), or null. */
	public String getTypeCode() {
		// Only a ModelNode has a label; other elements and null give null.
		return element instanceof ModelNode ? ((ModelNode) element).getLabel() : null;
	}
}
