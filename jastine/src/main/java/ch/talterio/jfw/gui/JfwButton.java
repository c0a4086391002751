package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** Push button whose text is a resource key. */
public class JfwButton extends JButton {
	private static final long serialVersionUID = 1L;

	public JfwButton() {
		super();
	}

	public JfwButton(String key) {
		super();
		setText(key);
	}

	public JfwButton(Icon icon) {
		super(icon);
	}

	public JfwButton(String key, Icon icon) {
		super(icon);
		setText(key);
	}

	public JfwButton(Action action) {
		super(action);
	}

	@Override
	public void setText(String key) {
		super.setText(key == null || key.isEmpty() ? key : Messages.getInstance().getString(key));
	}
}
