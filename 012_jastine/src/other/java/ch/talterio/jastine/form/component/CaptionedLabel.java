/*
 * Label that keeps a caption string apart from its displayed text; the caption starts null, and
 * the label never reports a value.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jfw.swing.SimpleLabel;

/**
 * label with an explicit caption property
 */
public class CaptionedLabel
	extends SimpleLabel
	implements ValueHolder, Captioned
{
	private String caption = null;
	
	public CaptionedLabel()
	{
		super();
	}
	
	public Object getValueObject()
	{
		return null;
	}
	
	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String sNewCaption)
	{
		caption = sNewCaption;
	}
}
