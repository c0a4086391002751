package ch.talterio.jastine.mask.navigation.event;

import ch.talterio.jastine.link.ProjectEvent;
import ch.talterio.jastine.model.AutosaveListener;

/** The navigation tree is restricted to the named view, or shows all forms again (no view name). */
public class ViewChangedEvent extends ProjectEvent {

	private final String viewName;

	public ViewChangedEvent(AutosaveListener model, String viewName) {
		super(model);
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	/**
	 * Only a null name means show all; any other name restricts the tree.
	 */
	public boolean isShowAll() {
		return viewName == null;
	}
}
