package ch.talterio.jastine.ui.form.item;

import ch.talterio.jastine.form.item.FormComponent;

import javax.swing.JButton;

/** A push button on a mask page: it runs the action set on it and holds no value of its own. */
public class FormButton extends JButton implements FormComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Always null, so a button contributes no value when the form's values are read.
	 */
	public Object getFormValue() {
		return null;
	}
}
