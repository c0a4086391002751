package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.gui.JstContainer;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.TextAreaComponent;

import java.awt.Rectangle;

public class TextArea extends BoundField
{
	/**
	 * Does no setup: no bounds, content or binding.
	 */
	public TextArea() {}

	public TextArea(JstContainer cont, int x, int y, int w, String txt)
	{
		// The shorter constructors pass transparent true and height 19.
		this(cont, x, y, w, txt, true);
	}

	public TextArea(JstContainer cont, int x, int y, int w, int h, String txt)
	{
		this(cont, x, y, w, h, txt, true);
	}

	public TextArea(JstContainer cont, int x, int y, int w, String txt, boolean transparent)
	{
		this(cont, x, y, w, 19, txt, transparent);
	}

	public TextArea(JstContainer cont, int x, int y, int w, int h, String txt, boolean transparent)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		TextAreaComponent c = new TextAreaComponent();
		c.setText(txt);
		// The component is opaque only when transparent is false, so by default the page
		// background shows through.
		c.setOpaque(!transparent);

		// Flags are set to 128 before the component is bound.
		setFlags(128);
		setBoundComponent(c);
		bindComponent();
	}

	public TextArea self() { return this; }
}
