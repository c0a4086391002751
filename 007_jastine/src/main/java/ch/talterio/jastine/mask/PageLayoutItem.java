package ch.talterio.jastine.mask;

import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.page.model.Sized;

import java.util.List;

/**
 * Holds one laid-out block: the source element, its rows, and its extent in pixels.
 */
class PageLayoutItem {
	
	Sized item;
	List<ComponentRow> components;
	int width;
	int height;
	
}
