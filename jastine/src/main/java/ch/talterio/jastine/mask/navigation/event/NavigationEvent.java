package ch.talterio.jastine.mask.navigation.event;

import ch.talterio.jastine.link.ProjectEvent;
import ch.talterio.jastine.model.AutosaveListener;

/** Asks the navigation tree of a tax model to move to another page. */
public class NavigationEvent extends ProjectEvent {

	/** Where to move: within the current form's pages, to the start page, or through the whole tree. */
	public enum NavigationDirection {
		/**
		 * FIRST to LAST move among the current form's pages; HOME and the two IN_TREE values can
		 * leave the form.
		 */
		FIRST, PREV, NEXT, LAST, HOME, NEXT_IN_TREE, PREVIOUS_IN_TREE
	}

	private final NavigationDirection direction;

	/**
	 * The direction is stored unchecked, so listeners receive a null direction as is.
	 */
	public NavigationEvent(AutosaveListener model, NavigationDirection direction) {
		super(model);
		this.direction = direction;
	}

	public NavigationDirection getDirection() {
		return direction;
	}
}
