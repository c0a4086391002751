package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.component.widget.api.FormElement;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * The button is used in all forms for navigating to the 'next' form
 */
public class NextButton extends IconButton implements FormElement {
	/**
	 * The default and rollover icons use the same image.
	 */
	public NextButton() {
		super();
		this.setIconPath("btn_next.gif"); //$JL-NLS$
		this.setRolloverIconPath("btn_next.gif");  //$JL-NLS$
		this.setIcon(this.getDefaultIcon());
		this.setRolloverIcon(this.getRolloverIcon());
		// The tooltip is a message key, resolved elsewhere.
		this.setToolTipText("_menuItemWeiterToolTip");  //$JL-NLS$
	}
	
	/**
	 * Navigates to the next form by calling <code>{@link AppContext#getNavigator()}.next();</code>
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Navigates using the global navigator; the event is not used.
		AppContext.getInstance().getNavigator().next();
	}
	
	/**
	 * @see FormElement#getValue2()
	 */
	public Object getValue2() {
		return null;
	}
	
	/**
	 * This component does not contain any children
	 * 
	 * @return The component itself if <code>index</code> is 0, otherwise <code>null</code>
	 * @see FormElement#getChildAt(int)
	 */
	public Component getChildAt(int index) {
		// Index 0 yields the button itself so that form traversal treats it as its own single
		// child.
		return (0 == index ? this : null); // validate itself
	}
	
	/** @see FormElement#isEditable() */
	public boolean isEditable() {
		return false;
	}
	
	/** @see FormElement#isValidatable() */
	public boolean isValidatable() {
		return false;
	}
	
	/** @see FormElement#isLargeEnough(int, int) */
	public boolean isLargeEnough(int width, int height) {
		// Anything under 5 pixels in either direction is too small to place; for example, 5x4 is
		// rejected.
		return width >= 5 ? (height >= 5 ? true : false) : false;
	}
	
	/** @see FormElement#getMarginInsets() */
	public Insets getMarginInsets() {
		// null means no margin is requested.
		return null;
	}
}
