/*
 * Binds a TextComponent to an item with a logical rectangle, a label, painting on and flag 256. An
 * omitted height is 19 and an omitted label is null.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.TextComponent;

import java.awt.Rectangle;

public class TextField extends BoundField
{
	/**
	 * Sets up no bounds, component or item at all.
	 */
	public TextField()
	{
	}

	public TextField(Parent parent, int l, int t, int w, Item i)
	{
		this(parent, l, t, w, 19, i);
	}

	public TextField(Parent parent, int l, int t, int w, Item i, String pat)
	{
		this(parent, l, t, w, 19, i, pat);
	}

	public TextField(Parent parent, int l, int t, int w, int h, Item i)
	{
		this(parent, l, t, w, h, i, null);
	}

	public TextField(Parent parent, int l, int t, int w, int h, Item i, String pat)
	{
		// Unlike in AlignedLabel, the TextComponent keeps its default alignment.
		TextComponent c = new TextComponent();
		
		setLogicalBounds(new Rectangle(l, t, w, h));
		setBoundComponent(c);
		setDataItem(i);
		
		setLabel(pat);
		setPaintEnabled(true);
		setFlags(256);
		bindComponent();
	}

	// Downcast
	public TextField self() { return this; }
}
