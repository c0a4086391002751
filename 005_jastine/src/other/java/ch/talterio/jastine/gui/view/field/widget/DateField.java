/*
 * Builds bound date fields on a DateComponent. Each one gets a logical rectangle, an item and a
 * label, has painting on and flag 256, and is then bound. The overloads all end in one of two full
 * constructors. One takes an explicit pattern string for the component's custom date format. The
 * other takes a boolean that, when true, copies the application's short date pattern. An omitted
 * height is 19 and an omitted label is null.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.gui.view.field.DateComponent;

import java.awt.Rectangle;

public
class
DateField
	extends BoundField
{
	public DateField(Parent parent,
	                 int x, int y, int w, int h,
	                 Item i)
	{
		this(parent, x, y, w, h, i, false);
	}

	public DateField(Parent parent,
	                 int x, int y, int w,
	                 Item i, String pat, String fmt)
	{
		this(parent, x, y, w, 19, i, pat, fmt);
	}

	public DateField(Parent parent,
	                 int x, int y, int w,
	                 Item i, String fmt)
	{
		// Chains with def false, so no application format is applied. It then sets fmt on the
		// component already built when fmt is not null. The cast holds because the full
		// constructors always install a DateComponent.
		this(parent, x, y, w, i, false);
		if (fmt != null)
			((DateComponent)getBoundComponent()).setCustomDateFormat(fmt);
	}

	public DateField(Parent parent,
                 int x, int y, int w,
                 Item i)
	{
		this(parent, x, y, w, i, false);
	}

	public DateField(Parent parent,
                 int x, int y, int w,
                 Item i, boolean def)
	{
		this(parent, x, y, w, 19, i, def);
	}

	public DateField(Parent parent,
	                 int x, int y, int w,
	                 Item i, String pat, boolean def)
	{
		this(parent, x, y, w, 19, i, pat, def);
	}

	public DateField(Parent parent,
	                 int x, int y, int w, int h,
	                 Item i, boolean def)
	{
		this(parent, x, y, w, h, i, null, def);
	}

	public DateField(Parent parent,
			int x, int y, int w, int h,
			Item i, String pat, String fmt)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		DateComponent c = new DateComponent();
		setBoundComponent(c);
		// A null fmt leaves the component's format as it was created.
		if (fmt != null)
			c.setCustomDateFormat(fmt);
		setDataItem(i);
		setLabel(pat);
		this.setPaintEnabled(true);
		setFlags(256);
		bindComponent();
	}

		public DateField(Parent parent,
			int x, int y, int w, int h,
			Item i, String pat, boolean def)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		DateComponent c = new DateComponent();
		setBoundComponent(c);
		// The pattern comes from the application formats for SimpleDateFormat.SHORT via
		// toPattern(). When def is false no format call is made.
		if (def)
			c.setCustomDateFormat(AppContext.instance().formats().dateFormat(java.text.SimpleDateFormat.SHORT).toPattern());
		setDataItem(i);
		setLabel(pat);
		this.setPaintEnabled(true);
		setFlags(256);
		bindComponent();
	}

	// Downcast
	public DateField self() { return this; }
}
