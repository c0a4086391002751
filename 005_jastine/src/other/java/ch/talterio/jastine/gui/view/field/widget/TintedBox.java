/*
 * Binds a Renderer to an item, with a colors mode, an optional background colour and a label.
 * Every overload chains to the nine-argument constructor. When omitted, height is 19, label and
 * colour are null, and the mode is 2.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.Renderer;

import java.awt.Color;
import java.awt.Rectangle;

public class TintedBox extends BoundField
{
	public TintedBox(Parent parent, int l, int t, int w, Item i)
	{
		this(parent, l, t, w, 19, i, null, null, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, Item i, Color bgc)
	{
		this(parent, l, t, w, 19, i, null, bgc, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, Item i, String label)
	{
		this(parent, l, t, w, 19, i, label, null, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, Item i, String label, Color bgc)
	{
		this(parent, l, t, w, 19, i, label, bgc, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, int h, Item i)
	{
		this(parent, l, t, w, h, i, null, null, 2);
	}

	/**
	 * This is the only overload that passes a caller's colors value. For example, colors 3 reaches
	 * r.setMode(3) with no label and no background colour.
	 */
	public TintedBox(Parent parent, int l, int t, int w, int h, Item i, int colors)
	{
		this(parent, l, t, w, h, i, null, null, colors);
	}

	public TintedBox(Parent parent, int l, int t, int w, int h, Item i, String label)
	{
		this(parent, l, t, w, h, i, label, null, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, int h, Item i, String label, Color bgc)
	{
		this(parent, l, t, w, h, i, label, bgc, 2);
	}

	public TintedBox(Parent parent, int l, int t, int w, int h, Item i, String label, Color bgc, int colors)
	{
		Renderer r = new Renderer();
		// A null bgc leaves opacity and background unchanged. A colour makes the field itself
		// opaque with that background, not the Renderer.
		if (bgc != null)
		{
			setOpaque(true);
			setBackground(bgc);
		}
		r.setMode(colors);
		setLogicalBounds(new Rectangle(l, t, w, h));
		setBoundComponent(r);
		setDataItem(i);
		setLabel(label);
		// Uses addFlag, where the other widgets here call setFlags.
		addFlag(256);
		bindComponent();
	}

	// Downcast
	public TintedBox self() { return this; }
}
