/*
 * Form button whose click does nothing and whose form value is always null.
 */
package ch.talterio.jastine.form.component;

import java.awt.event.ActionEvent;

public class EmptyButton
	extends ch.talterio.jastine.form.item.IconButton
	implements ch.talterio.jastine.form.item.FormComponent
{
	public void actionPerformed(ActionEvent e)
	{
	}
	
	public Object getFormValue()
	{
		return null;
	}
}
