package ch.talterio.jastine.model;

import java.util.Iterator;
import java.util.Observable;

/**
 * The group StaticElements of gr.nat's tax model: the fields outside the forms (MDT_*), reached
 * as {@code getElement("StaticElements").getElement("MDT_...")}.
 */
public class StaticElementGroup extends JstAbstractTaxElement implements Element {

	public static final String NAME = "StaticElements";

	public StaticElementGroup(Element2 model) {
		super(model, NAME);
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	@Override
	public void onLoad() {
		for (Iterator i = getChildren().values().iterator(); i.hasNext();) {
			((Element2) i.next()).onLoad();
		}
	}

	/** Clears the values of the group's elements. */
	@Override
	public void reset() {
		for (Iterator i = getChildren().values().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof Element) {
				((Element) child).reset();
			}
		}
	}
}
