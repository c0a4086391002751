/*
 * Builds a bound field on a FormattedDateComponent that can take a custom date format, then sets
 * item, label, painting and flag 256 and binds it. Constructors either chain with this(...) or
 * call the private init, and init does all the setup. The short forms use height 19 and a null
 * label or format.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.FormattedDateComponent;

import java.awt.Rectangle;

public
class
FormattedDateField
	extends BoundField
{
	public FormattedDateField(Parent parent,
   	                      int x, int y,
   	                      int w,
   	                      Item i)
	{
		this(parent, x, y, w, i, null);
	}

	public FormattedDateField(Parent parent,
   	                      int x, int y,
   	                      int w,
   	                      Item i, String p)
	{
		init(x, y, w, 19, i, p, null);
	}

	public FormattedDateField(Parent parent,
   	                      int x, int y,
	                      int w, int h,
                     	  Item i, String p)
	{
    this(parent, x, y, w, h, i, p, null);
  }

	public FormattedDateField(Parent parent,
   	                      int x, int y,
	                      int w, int h,
                     	  Item i, String p, String fmt)
	{
   init(x, y, w, h, i, p, fmt);
  }

	/**
	 * init sets the custom format before setBoundComponent, so the component is already configured
	 * when the field receives it. A null fmt skips that call.
	 */
	private
	void
	init(int x, int y,
	     int w, int h,
	     Item i, String p, String fmt)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		FormattedDateComponent c = new FormattedDateComponent();
		if (fmt != null)
			c.setCustomDateFormat(fmt);
		
		setBoundComponent(c);
		setDataItem(i);
    setLabel(p);
		setPaintEnabled(true);
		setFlags(256);
		bindComponent();
  }

	// Downcast
	public FormattedDateField self() { return this; }
}
