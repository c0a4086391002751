package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.component.widget.api.FormElement;
import ch.talterio.jfw.ui.RangeField;
import ch.talterio.jfw.ui.ValidationPanel;

import java.awt.Component;
import java.awt.Insets;

/**
 * Page range input whose initial range can come from the default page setting.
 */
public class PageRangeField 
	extends RangeField
	implements FormElement
{
	/**
	 * Set once a last page has been assigned, so setPageCount does not overwrite it.
	 */
	boolean initialized = false;

	public PageRangeField() {
		super();
		//
		int defaultPage = AppContext.getInstance().getSettings().getDefaultPage();
		// The range ends at the default page and covers up to 100 pages; for example, a default of
		// 250 gives 151 to 250. A default below 100 starts the range at page 1.
		if (defaultPage > 0) {
			int offset = 100;
			int sub = Math.max(1, defaultPage - (offset - 1));
			this.setFirstPage(sub);
			this.setLastPage(defaultPage);
		}
	}
	
	/**
	 * @see FormElement#getValue2()
	 */
	public Object getValue2() {
		// Pending text must be committed first, or the selection would not include the last edit.
		this.commitInput();
		return this.getSelection();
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
			if (!((ValidationPanel)this.getParent()).validateInput())
				return false;
			
			// The dirty flag is cleared only after the parent panel validates successfully.
			this.setDirty(false);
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
	 * This component does not contain any children
	 * 
	 * @return The component itself if <code>index</code> is 0, otherwise <code>null</code>
	 * @see FormElement#getChildAt(int)
	 */
	public Component getChildAt(int index) {
		return (0 == index ? this : null); // validate itself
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
	
	/** @see FormElement#getMarginInsets() */
	public Insets getMarginInsets() {
		return new Insets(0, 1, 0, 1);
	}

	/**
	 * @see ch.talterio.jfw.ui.RangeField#setLastPage(int)
	 */
	@Override
	public void setLastPage(int n) {
		super.setLastPage(n);
		this.initialized = true;
	}

	/**
	 * @see ch.talterio.jfw.ui.RangeField#setPageCount(int)
	 */
	@Override
	public void setPageCount(int n) {
		super.setPageCount(n);
		// A page count of 0 before initialization falls back to the default page as the last page.
		if (n == 0 && !this.initialized) {
			if (AppContext.getInstance().getSettings().getDefaultPage() > 0) {
				this.setLastPage(AppContext.getInstance().getSettings().getDefaultPage());
			}
		}
	}
}
