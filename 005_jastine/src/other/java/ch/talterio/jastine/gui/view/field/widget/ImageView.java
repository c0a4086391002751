/*
 * Places an ImageContent at a position with zero width and height, optionally bound to an item.
 * Callers can replace the image it shows later through setImage.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.JstContainer;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.ImageContent;

import java.awt.Image;
import java.awt.Rectangle;

public class ImageView extends BoundField
{
	public ImageView(JstContainer parent, int l, int t)
	{
		this(parent, l, t, null);
	}

	public ImageView(JstContainer parent, int l, int t, Item i)
	{
		ImageContent img = new ImageContent();

		setLogicalBounds(new Rectangle(l, t, 0, 0));
		setBoundComponent(img);
		// A null item skips setDataItem, so the two-coordinate constructor yields a field with no
		// item.
		if (i != null)
			setDataItem(i);
		bindComponent();
	}

	public
	void
	setImage(Image i, double w, double h)
	{
		// The cast holds because both constructors install an ImageContent.
		ImageContent img = (ImageContent)getBoundComponent();
		img.setImage(i);
	}


	// Downcast
	public ImageView self() { return this; }
}
