package ch.talterio.jastine.mask;

import ch.talterio.jastine.mask.description.JstIMaskElement;

/**
 * One block of a mask page while {@link PageLayouter} lays it out: a {@link PageLayoutItem}
 * (components and extent) of a mask description block.
 */
class LayoutEntry extends PageLayoutItem {

	/**
	 * The description block this entry lays out; null until set.
	 */
	JstIMaskElement element;
}
