/*
 * Binds a FillerContent at a logical rectangle with no item or label. Unlike Divider, it does not
 * call setPaintEnabled.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.FillerContent;

import java.awt.Rectangle;

public class Filler extends BoundField
{
	public Filler(Parent parent, int x, int y, int w, int h)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		setBoundComponent(new FillerContent());
		bindComponent();
	}

	// Downcast
	public Filler self() { return this; }
}
