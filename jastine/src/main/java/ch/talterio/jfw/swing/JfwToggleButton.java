package ch.talterio.jfw.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/** Toggle button that becomes dirty when the user switches it. */
public class JfwToggleButton extends JToggleButton implements ActionListener, ch.talterio.jfw.gui.DirtyComponent {
	private static final long serialVersionUID = 1L;

	private boolean dirty;

	public JfwToggleButton() {
		super();
		// The button listens to itself to notice user switches.
		addActionListener(this);
	}

	public JfwToggleButton(String text) {
		super(text);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// Fired by user clicks and doClick(), not by setSelected().
		dirty = true;
	}

	public void setChecked(boolean checked) {
		// Does not fire an action event, so loading a value leaves the button clean.
		setSelected(checked);
	}

	private boolean mandatory;

	/** A mandatory toggle must be switched on (the form checks it). */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * The form resets this to false after saving or loading.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}
}
