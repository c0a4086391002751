package ch.talterio.jastine.form.component;

import java.awt.event.ActionEvent;

/**
 * Icon button whose action does nothing; it has no value.
 */
public class EmptyButton
	extends IconButton
	implements ValueHolder
{
	public void actionPerformed(ActionEvent e)
	{
	}
	
	public Object getValueObject()
	{
		return null;
	}
}
