/*
 * Holds one attachment value with an optional display text, a length that stays -1 until set, and
 * a free extra string; the display text is stored as given and localized only when read.
 */
package ch.talterio.jastine.model;

import ch.talterio.jfw.Localization;

public class FormElement implements Attachment
{
	private String value;
	private String displayValue;
	private int length = -1;
	private String extra;

	public FormElement() {
	}

	public FormElement(String value) {
		this.value = value;
	}

	public FormElement(String value, String displayValue) {
		this(value);
		this.displayValue = displayValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	@Override
	public String getDisplayValue() {
		String disp = displayValue;
		if (disp != null) {
			disp = Localization.getInstance().localize(disp);
		}
		return disp;
	}
	
	public String getQuotedDisplayValue() {
		String disp = getDisplayValue();
		// The localized text is wrapped in double quotes, while a null display value gives the
		// unquoted text null.
		return ((disp==null) 
		     ? "null" 
		     : "\"" + disp + "\"");
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public String getExtra() {
		return extra;
	}

	@Override
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
