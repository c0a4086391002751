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
		initialize();
	}

	public JfwButton(String key) {
		super();
		setText(key);
		initialize();
	}

	public JfwButton(Icon icon) {
		super(icon);
		initialize();
	}

	public JfwButton(String key, Icon icon) {
		super(icon);
		setText(key);
		initialize();
	}

	public JfwButton(Action action) {
		super(action);
		initialize();
	}

	/** Set-up hook run at the end of every constructor; subclasses extend it. */
	protected void initialize() {
	}

	public void setTextKey(String key) {
		setText(key);
	}

	@Override
	public void setText(String key) {
		// Null or empty text is set as it is; every other string is taken as a resource key and
		// passed to Messages.
		super.setText(key == null || key.isEmpty() ? key : Messages.getInstance().getString(key));
	}

	/** Sets the text from a resource key (like setText). */
	public void setLocalizedText(String key) {
		setText(key);
	}
}
