/*
 * Binds a PaneContent to an item at a logical rectangle, and the last string goes to setLabel. It
 * turns on no painting and sets no flags. An omitted width or height is 19.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.PaneContent;

import java.awt.Rectangle;

public class PlainPane extends BoundField
{
	public PlainPane(Parent parent, int x, int y, Item i)
	{
		this(parent, x, y, 19, i);
	}

	public PlainPane(Parent parent, int x, int y, int w, Item i)
	{
		this(parent, x, y, w, 19, i, null);
	}

	public PlainPane(Parent parent, int x, int y, int w, int h, Item i)
	{
		this(parent, x, y, w, h, i, null);
	}

	public PlainPane(Parent parent, int x, int y, int w, int h, Item i, String edittypes)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		setBoundComponent(new PaneContent());
		setDataItem(i);

		setLabel(edittypes);

		bindComponent();
	}

	// Downcast
	public PlainPane self() { return this; }

}
