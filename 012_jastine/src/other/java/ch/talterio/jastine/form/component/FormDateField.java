/*
 * Date field for forms that forwards validation and edit start and end notifications to its parent
 * when that is a FieldContainer. The input verifier and focusability are applied to the inner edit
 * component. getPart exposes the field itself as part 0 and that inner component as part 1.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.gui.form.component.support.FormElement;
import ch.talterio.jfw.swing.FieldContainer;
import ch.talterio.jfw.swing.BaseDateField;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.InputVerifier;

public class FormDateField
	extends BaseDateField
	implements FormElement
{
	public Object getValueObject()
	{
		// commitEdit runs before getSelectedDate, so keep this order if the value read should
		// follow the commit.
		commitEdit();
		return getSelectedDate();
	}
	
	public boolean validateContent()
	{
		// Without a FieldContainer parent the content counts as valid; the dirty flag is cleared
		// only when the parent accepts the content.
		if (getParent() instanceof FieldContainer)
		{
			if (((FieldContainer)getParent()).validateContent())
			{
				setDirty(false);
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}
	
	public void notifyEditStart()
	{
		if (getParent() instanceof FieldContainer)
			((FieldContainer)getParent()).notifyEditStart();
	}
	
	public void notifyEditEnd()
	{
		if (getParent() instanceof FieldContainer)
			((FieldContainer)getParent()).notifyEditEnd();
	}

	public void setInputVerifier(InputVerifier nVerifier)
	{
		getInnerComponent().setInputVerifier(nVerifier);
	}
	
	public InputVerifier getInputVerifier()
	{
		return getInnerComponent().getInputVerifier();
	}
	
	/**
	 * override super method in order to also ensure that the edit component
	 * also gets the requested focus status.
	 */
	public void setFocusable(boolean nFocusable)
	{
		super.setFocusable(nFocusable);
		getInnerComponent().setFocusable(nFocusable);
	}
	
	public Component getPart(int nIndex)
	{
		return 0 == nIndex ? (Component)this : 1 == nIndex ? getInnerComponent() : null;
	}
	
	public boolean canGrowWidth()
	{
		return true;
	}
	
	public boolean canGrowHeight()
	{
		return true;
	}
	
	public boolean isLargeEnough(int nWidth, int nHeight)
	{
		// Both sides must be at least 5, e.g. 5 by 4 is rejected.
		if (nWidth >= 5)
			return nHeight >= 5;
		else
			return false;
	}
	
	public Insets getPadding() {
		return null;
	}
}
