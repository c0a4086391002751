/*
 * Shows an item through a TextComponent with right horizontal alignment. The overloads fill in
 * height 19 and a null string, so every path ends in the seven-argument constructor.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.TextComponent;

import java.awt.Rectangle;

import javax.swing.SwingConstants;

public class AlignedLabel extends BoundField
{
	public AlignedLabel(Parent parent, int l, int t, int w, Item i)
	{
		this(parent, l, t, w, 19, i);
	}

	public AlignedLabel(Parent parent, int l, int t, int w, int h, Item i)
	{
		this(parent, l, t, w, h, i, null);
	}

	public AlignedLabel(Parent parent, int l, int t, int w, Item i, String s)
	{
		this(parent, l, t, w, 19, i, s);
	}

	public AlignedLabel(Parent parent, int l, int t, int w, int h, Item i, String s)
	{
		setLogicalBounds(new Rectangle(l, t, w, h));

		TextComponent c = new TextComponent();
		c.setHorizontalAlignment(SwingConstants.RIGHT);

		setBoundComponent(c);
		setDataItem(i);
		setLabel(s);

		setPaintEnabled(true);
		// This is flag value 1, where TextField, DateField and FlagBox set 256.
		setFlags(1);
		bindComponent();
	}

	// Downcast
	public AlignedLabel self() { return this; }
}
