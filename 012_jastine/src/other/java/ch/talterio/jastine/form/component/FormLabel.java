/*
 * Non-opaque, non-focusable form label whose value is its text; it never grows in either direction
 * during layout.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.gui.form.component.support.FormElement;
import ch.talterio.jfw.swing.BaseLabel;

import java.awt.Component;
import java.awt.Insets;

public class FormLabel
	extends BaseLabel
	implements FormElement
{
	/**
	 * Defaults to 2 and is only stored here for callers of getGap.
	 */
	private int gap = 2;
	
	public FormLabel()
	{
		super();
		setOpaque(false);
		setFocusable(false);
	}
	
	public Object getValueObject() {
		return getText();
	}
	
	public void setGap(int nValue) {
		gap = nValue;
	}
	
	public int getGap() {
		return gap;
	}
	
	public Component getPart(int nIndex)
	{
		// Only index 0 yields a part; any other index gives null.
		return (0 == nIndex ? this : null);
	}
	
	public boolean canGrowWidth()
	{
		return false;
	}
	
	public boolean canGrowHeight()
	{
		return false;
	}
	
	public boolean isLargeEnough(int nWidth, int nHeight)
	{
		if (nWidth >= 5)
			return nHeight >= 5;
		else
			return false;
	}
	
	public Insets getPadding()
	{
		return null;
	}
}
