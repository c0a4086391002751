/*
 * Builds a bound field whose component is an ActionContent holding two handlers, then sets its
 * logical rectangle, data item and label, turns painting on and binds the component. The shorter
 * constructor passes a null label to the full one.
 */
package ch.talterio.jastine.gui.view.field.widget;

import ch.talterio.jastine.action.Handler;
import ch.talterio.jastine.action.Option;
import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.Parent;
import ch.talterio.jastine.gui.view.field.ActionContent;
import ch.talterio.jastine.ui.field.BoundField;

import java.awt.Rectangle;

public
class
ActionButton
		extends BoundField
{
	public ActionButton(Parent parent,
	                    int x, int y, int w, int h,
	                    Item i,
	                    Handler h0,
	                    Handler h1,
	                    Option o)
	{
		this(parent, x, y, w, h, i, null, h0, h1, o);
	}

	public ActionButton(Parent parent,
	                    int x, int y, int w, int h,
	                    Item i,
	                    String pat,
	                    Handler h0,
	                    Handler h1,
	                    Option o)
	{
		setLogicalBounds(new Rectangle(x, y, w, h));
		ActionContent ac = new ActionContent();
		// The handlers go to the content in the order given, h0 first and then h1.
		ac.setHandlers(h0, h1);
		setBoundComponent(ac);
		setDataItem(i);
		setLabel(pat);
		setPaintEnabled(true);
		// Binding comes last, once the component, item and label are all set on the field.
		bindComponent();
	}

	// Downcast
	public ActionButton self() { return this; }
}
