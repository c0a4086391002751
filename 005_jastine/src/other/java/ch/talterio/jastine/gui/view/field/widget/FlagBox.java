/*
 * Binds a JstCheckField to an item at a logical rectangle, with painting on and flag 256, in the
 * same way as TextField and DateField.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.ui.field.JstCheckField;

import java.awt.Rectangle;

/**
 * Flag editor (a checkbox).
 *
 */

public class
FlagBox
	extends
		BoundField
{
	/**
	 * With only x and y given, width and height both default to 19, which gives a 19 by 19 box.
	 */
	public FlagBox(Parent parent, int x, int y, Item i, boolean ed)
	{
		this(parent, x, y, 19, i, ed);
	}

	/**
	 * Height defaults to 19 and the label to null.
	 */
	public FlagBox(Parent parent, int x, int y, int w, Item i, boolean ed)
	{
		this(parent, x, y, w, 19, i, null, ed);
	}

	public FlagBox(Parent parent, int x, int y, int w, int h, Item i, boolean ed)
	{
		this(parent, x, y, w, h, i, null, ed);
	}

	public FlagBox(Parent parent, int x, int y, int w, int h, Item i, String label, boolean ed)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));

		setBoundComponent(new JstCheckField());

		setDataItem(i);
		setLabel(label);

		setPaintEnabled(true);
		setFlags(256);

		bindComponent();
	}


	public FlagBox self() { return this; }
}
