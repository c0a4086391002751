/*
 * Binds a HolderContent to an item with a logical rectangle, a label and painting on, and sets no
 * flags. Width and height default to 19 and the label to null.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.HolderContent;

import java.awt.Rectangle;

public class Holder extends BoundField
{
	/**
	 * With only a position given, the field is 19 by 19.
	 */
	public Holder(Parent parent, int l, int t, Item i)
	{
		this(parent, l, t, 19, i);
	}

	public Holder(Parent parent, int l, int t, int w, Item i)
	{
		this(parent, l, t, w, 19, i, null);
	}

	public Holder(Parent parent, int l, int t, int w, int h, Item i)
	{
		this(parent, l, t, w, h, i, null);
	}

	public Holder(Parent parent, int l, int t, int w, int h, Item i, String s)
	{
		setLogicalBounds(new Rectangle(l, t, w, h));
		setBoundComponent(new HolderContent());
		setDataItem(i);
		setLabel(s);
		setPaintEnabled(true);
		bindComponent();
	}

	// Downcast
	public Holder self() { return this; }
}
