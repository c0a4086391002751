/*
 * One stacked layout block: its source item, built rows and computed extent.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.page.model.Sized;

import java.util.List;

class PageLayoutItem {
	
	Sized item;
	List<ScaledFontComponent> components;
	int width;
	int height;
	
}
