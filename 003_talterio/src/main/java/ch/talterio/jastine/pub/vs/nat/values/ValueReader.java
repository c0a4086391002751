package ch.talterio.jastine.pub.vs.nat.values;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;

/**
 * Reads the values of the fields outside the forms (group StaticElements, e.g. MDT_NArt,
 * MDT_BUebernommen) of a tax model. A missing model, group or field reads as 0.
 */
public class ValueReader {

	private final ElementContainer model;

	public ValueReader(ElementContainer model) {
		this.model = model;
	}

	public double getNumber(String name) {
		ContainerElement group = model == null ? null : model.getGroup("StaticElements");
		ContainerElement field = group == null ? null : group.getElement(name);
		// Callers cannot tell an absent field from one that holds 0.
		return field == null ? 0 : field.getNumber();
	}

	public int getInt(String name) {
		// The cast truncates toward zero: 2.9 gives 2, -1.5 gives -1.
		return (int) getNumber(name);
	}
}
