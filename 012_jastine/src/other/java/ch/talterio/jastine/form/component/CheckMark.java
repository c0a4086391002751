package ch.talterio.jastine.form.component;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

/**
 * This is the checkbox component used in all forms
 */
public class CheckMark extends CheckBox {

	/**
	 * The checkmark is disabled and not focusable, so it is only changed through its actions.
	 */
	public CheckMark() {
		super();
		this.setOpaque(false);
		this.setEnabled(false);
		this.setFocusable(false);
	}
	
	/**
	 * @see ch.talterio.jastine.form.component.CheckBox#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
		
		// nur mit pattern sinnvoll
		if (((InputComponent)this.getParent()).getFormat2() == null)
			return;
		
		if (this.isDirty()) {
			if (this.getParent() instanceof InputComponent) {
				// A toggleable format flips the mark; otherwise the parent's data is cleared.
				if (((InputComponent)this.getParent()).getFormat2().isToggleable())
					this.setSelected(!this.isSelected());
				else
					((InputComponent)this.getParent()).clearData();
			}
		}
	}
					
	/**
	 * Draws the cross if the checkmark is selected
	 * 
	 * @param g The graphics context
	 */
	@Override
	protected void paintCross(Graphics g) {
		if (this.isSelected()) {
			g.setColor(this.getForeground());
			// The cross runs corner to corner, so it scales with the component size.
			g.drawLine(0, 0, this.getWidth() - 1, this.getHeight() - 1);
			g.drawLine(this.getWidth() - 1, 0, 0, this.getHeight() - 1);
		}
	}
}
