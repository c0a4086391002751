package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.component.widget.api.FormElement;
import ch.talterio.jfw.ui.DatePicker;
import ch.talterio.jfw.ui.ValidationPanel;

import java.awt.Component;
import java.awt.Insets;
import java.text.DateFormat;

import javax.swing.border.Border;

public class DateField
	extends DatePicker
	implements FormElement 
{
	public DateField() {
		// The date format is fixed to the repository's MEDIUM style at construction time.
		super(AppContext.getInstance().getRepository().getDateFormat(DateFormat.MEDIUM));
	}
	
	/**
	 * @see FormElement#getValue2()
	 */
	public Object getValue2() {
		// Commits pending text so the returned date includes the latest edit.
		this.commitEdit();
		return this.getSelectedDate();
	}
	
	/**
	 * Validates the input. If the field is used in a {@link ValidationPanel} it's asked to 
	 * make the validation. Otherwise the entry is assumed to be valid.<br><br>
	 * The dirty flag if resetted if this call returns <code>true</code>
	 * 
	 * @see FormElement#validateInput()
	 */
	public boolean validateInput() {
		if (this.getParent() instanceof ValidationPanel) {
			if (((ValidationPanel)this.getParent()).validateInput()) {
				this.setDirty(false);
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the default validation message. If the field is used in a {@link ValidationPanel} it's asked to 
	 * show the message. Otherwise no message is shown.
	 * 
	 * @see FormElement#showValidationMessage()
	 */
	public void showValidationMessage() {
		if (this.getParent() instanceof ValidationPanel)
			((ValidationPanel)this.getParent()).showValidationMessage();
	}
	
	/**
	 * Shows the alternative validation message. If the field is used in a {@link ValidationPanel} it's asked to 
	 * show the message. Otherwise no messasge is shown.
	 * 
	 * @see FormElement#showValidationMessageAlt()
	 */
	public void showValidationMessageAlt() {
		if (this.getParent() instanceof ValidationPanel)
			((ValidationPanel)this.getParent()).showValidationMessageAlt();
	}
	
	/**
	 * @see javax.swing.JComponent#setFocusable(boolean)
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		// The inner text field follows the focusability, since it is the part that receives the
		// keyboard focus.
		this.getTextField().setFocusable(focusable);
	}
	
	/**
	 * @return The component itself for index 0, its text field for index 1, otherwise <code>null</code>
	 * @see FormElement#getChildAt(int)
	 */
	public Component getChildAt(int index) {
		// Index 1 exposes the inner text field so it can be traversed like a child.
		return (0 == index ? (Component)this : (1 == index ? this.getTextField() : null));
	}
	
	/** @see FormElement#isEditable() */
	public boolean isEditable() {
		return true;
	}
	
	/** @see FormElement#isValidatable() */
	public boolean isValidatable() {
		return true;
	}
	
	/** @see FormElement#isLargeEnough(int, int) */
	public boolean isLargeEnough(int width, int height) {
		return width >= 5 ? (height >= 5 ? true : false) : false;
	}
	
	/**
	 * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
	 */
	@Override
	public void setBorder(Border border) {
		// A null border is also cleared on the text field, so no border remains inside the picker.
		if (null == border)
			this.getTextField().setBorder(null);
		super.setBorder(border);
	}
	
	/** @see FormElement#getMarginInsets() */
	public Insets getMarginInsets() {
		// One pixel of horizontal margin on each side.
		return new Insets(0, 1, 0, 1);
	}
}
