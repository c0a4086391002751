/*
 * Places a DividerContent at a logical rectangle with painting enabled and binds it, setting no
 * data item or label.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.DividerContent;

import java.awt.Rectangle;

/**
 * Dividers have no associated Item. 
 *
 **/
public class Divider extends BoundField
{
	public Divider(Parent parent, int x, int y, int w, int h)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		setBoundComponent(new DividerContent());
		setPaintEnabled(true);
		bindComponent();
	}

	// Downcast
	public Divider self() { return this; }
}
